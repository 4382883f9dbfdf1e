package com.sydelix.nativeplayer.utils;

/**
 * Loads the player's native libraries (logging, file system, player engine) once per process;
 * every class with native methods needs them loaded first.
 */
public class LoaderJniLibray {
    private static boolean sLoaded;

    public LoaderJniLibray() {
        load();
    }

    private static synchronized void load() {
        if (sLoaded) {
            return;
        }
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("ijksdl");
        System.loadLibrary("ijkplayer");
        sLoaded = true;
    }
}
