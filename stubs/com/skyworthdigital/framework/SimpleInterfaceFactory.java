package com.skyworthdigital.framework;

import android.content.Context;

import com.skyworthdigital.framework.interfaces.IDisplayFunctions;
import com.skyworthdigital.framework.interfaces.ISoundFunctions;

/**
 * Stand-in for the TV box's framework (a device, not on this machine): the sound and display
 * interfaces SkyFrameworkUtil looks up by reflection. The sound output mode is kept in memory;
 * the display reports one 1080p 60 Hz output without Dolby Vision.
 */
public class SimpleInterfaceFactory {
    private static final SimpleInterfaceFactory INSTANCE = new SimpleInterfaceFactory();

    private ISoundFunctions.SoundOutMode soundOutMode = ISoundFunctions.SoundOutMode.PCM;

    public static SimpleInterfaceFactory getInstance() {
        return INSTANCE;
    }

    public ISoundFunctions creatSoundInterface(Context context) {
        return new ISoundFunctions() {
            @Override
            public void setSoundOutMode(SoundOutMode mode) {
                soundOutMode = mode;
            }

            @Override
            public SoundOutMode getSoundOutMode() {
                return soundOutMode;
            }
        };
    }

    public IDisplayFunctions creatDisplayInterface(Context context) {
        return new IDisplayFunctions() {
            @Override
            public String getCurrentOutputMode() {
                return "1080p60hz";
            }

            @Override
            public boolean isDVSupportMode(String outputMode) {
                return false;
            }
        };
    }
}
