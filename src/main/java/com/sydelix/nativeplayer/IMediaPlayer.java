package com.sydelix.nativeplayer;

/**
 * A media player as its listeners see it. Every listener is called on the main thread.
 */
public interface IMediaPlayer {
    /**
     * Starts or resumes playback; throws IllegalStateException before the source is prepared.
     */
    void start() throws IllegalStateException;

    /**
     * In milliseconds; 0 until prepared.
     */
    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * percent: how much of the source is buffered, 0 to 100.
     */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    /**
     * Returns true when the error was handled.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * width x height with the sample aspect ratio sarNum:sarDen.
     */
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * text: the subtitle to show from now on; null clears it.
     */
    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }

    /**
     * what: 3 video rendering start, 701/702 buffering start/end, 10002 audio rendering start.
     */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
