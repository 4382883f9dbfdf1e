/*
 * Plain holder for the player name, the names of the video and audio decoders and their
 * implementations, and an IjkMediaMeta, with no behaviour of its own.
 */
package com.sydelix.nativeplayer;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public IjkMediaMeta mMeta;
}
