package com.sydelix.nativeplayer;

/**
 * The media's metadata as the engine reports it (MediaInfo.mMeta); the app reads none of it.
 */
public class IjkMediaMeta {
}
