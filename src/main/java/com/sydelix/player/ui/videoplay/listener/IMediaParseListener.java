/*
 * Callback taking one result string; MediaParseManager passes JSON, title text or an empty string.
 */
package com.sydelix.player.ui.videoplay.listener;

public interface IMediaParseListener {

    void onParseResult(String result);
}
