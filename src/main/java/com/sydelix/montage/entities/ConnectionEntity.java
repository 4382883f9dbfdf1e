package com.sydelix.montage.entities;

/**
 * The device connection of one media entry, read by Gson from the JSON that Flutter sends for
 * getDeviceConnection.
 */
public class ConnectionEntity {
}
