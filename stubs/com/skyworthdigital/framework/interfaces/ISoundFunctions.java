package com.skyworthdigital.framework.interfaces;

/** Stand-in for the TV box framework's sound interface (see SimpleInterfaceFactory). */
public interface ISoundFunctions {
    void setSoundOutMode(SoundOutMode mode);

    SoundOutMode getSoundOutMode();

    enum SoundOutMode {
        PCM("PCM"),
        RAW("RAW"),
        AUTO("AUTO");

        private final String value;

        SoundOutMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
