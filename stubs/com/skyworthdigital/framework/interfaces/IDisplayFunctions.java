package com.skyworthdigital.framework.interfaces;

/** Stand-in for the TV box framework's display interface (see SimpleInterfaceFactory). */
public interface IDisplayFunctions {
    String getCurrentOutputMode();

    boolean isDVSupportMode(String outputMode);
}
