package com.evvinor.bigdatasdk.model;

/** What an activity report is about. */
public enum ActiveType {
	/** The app's use: the time it was in the foreground. */
	APP_ACTIVE
}
