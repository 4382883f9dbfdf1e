package com.sydelix.nativeplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sydelix.nativeplayer.annotations.CalledByNative;
import com.sydelix.nativeplayer.misc.IjkBlurayTitleInfo;
import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.nativeplayer.utils.Curl;
import com.sydelix.nativeplayer.utils.SubStyle;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Java shell of the native player engine. The engine does the work in its native methods and
 * reports back through postEventFromNative; the shell hands each event to the listeners on the
 * main thread.
 */
public final class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    /** Events the engine posts (what, arg1, arg2, obj). */
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    /** arg1: percent buffered. */
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    /** arg1 x arg2: the video size. */
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    /** obj: the IjkTimedText to show, null to clear. */
    public static final int MEDIA_TIMED_TEXT = 99;
    /** arg1, arg2: what and extra of the error. */
    public static final int MEDIA_ERROR = 100;
    /** arg1, arg2: what and extra of the info. */
    public static final int MEDIA_INFO = 200;

    private final EventHandler mEventHandler;

    private int mVideoWidth;
    private int mVideoHeight;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextListener mOnTimedTextListener;

    public IjkMediaPlayer() {
        mEventHandler = new EventHandler(this, Looper.getMainLooper());
        native_setup(new WeakReference<>(this));
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSource(path, null);
    }

    /**
     * The headers go to the engine as the "headers" format option, one "key: value" a line.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException, IllegalStateException {
        if (headers != null && !headers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append(entry.getKey()).append(": ");
                if (!TextUtils.isEmpty(entry.getValue())) {
                    sb.append(entry.getValue());
                }
                sb.append("\r\n");
            }
            setOption(1, "headers", sb.toString());
        }
        _setDataSource(path);
    }

    /**
     * The location in the URL form the engine opens; its file type ("bluray", "dvd", "strm" or "")
     * goes with it as the "file_type" format option.
     */
    public void setDataSource(Curl curl, Map<String, String> headers) throws IOException, IllegalArgumentException, IllegalStateException {
        setOption(1, "file_type", curl.getFileType() == null ? "" : curl.getFileType());
        setDataSource(curl.toUrlString(), headers);
    }

    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        _start();
    }

    public void stop() throws IllegalStateException {
        _stop();
    }

    public void pause() throws IllegalStateException {
        _pause();
    }

    /**
     * Back to the idle state: the source is closed and events still queued are dropped; the
     * listeners stay.
     */
    public void reset() {
        _reset();
        mEventHandler.removeCallbacksAndMessages(null);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public void release() {
        _release();
        mEventHandler.removeCallbacksAndMessages(null);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        _setVideoSurface(holder == null ? null : holder.getSurface());
    }

    /**
     * Video and subtitles are drawn on separate surfaces; null detaches.
     */
    public native void _setVideoSurface(Surface surface);

    public native void _setSubtitleSurface(Surface surface);

    public native void setVolume(float leftVolume, float rightVolume);

    public native void setLooping(boolean looping);

    /**
     * 1.0 is normal speed; throws IllegalArgumentException for a speed of 0 or less.
     */
    public void setSpeed(float speed) {
        _setSpeed(speed);
    }

    /**
     * The speed, or defaultValue when the engine has none set.
     */
    public float getSpeed(float defaultValue) {
        return _getSpeed(defaultValue);
    }

    /**
     * The media's tracks (video, audio, then subtitles) followed by the loaded external
     * subtitles; empty until prepared.
     */
    public IjkTrackInfo[] getTrackInfo() {
        return _getTrackInfo();
    }

    /**
     * track: an index in getTrackInfo(), or an external subtitle's extern stream id. Selecting a
     * subtitle shows its timed text; selecting an audio track plays that one.
     */
    public void selectTrack(int track) {
        _setStreamSelected(track, true);
    }

    public void deselectTrack(int track) {
        _setStreamSelected(track, false);
    }

    /**
     * Loads a subtitle file (.srt) and shows it at once.
     */
    public native void openExternalSubtitle(String path);

    /**
     * Closes the external subtitles and clears the one shown.
     */
    public native void closeExternalSubtitle();

    /**
     * Adds the first size files of urls as external subtitle tracks; returns how many were loaded.
     */
    public native int loadExternalSubtitle(String[] urls, int size);

    public native void setSubtitleStyle(SubStyle style);

    /**
     * The engine's Blu-ray menu and overlay callback.
     */
    public native void registerCallback(IBlurayOverlay callback);

    /**
     * Disc navigation: opens a Blu-ray or DVD (0 or more on success, less than 0 when it can't),
     * then its main title's info and streams.
     */
    public native int native_openDVD(String path);

    public native int native_closeDVD();

    public native int native_getBlurayMainTitleId();

    public native IjkBlurayTitleInfo native_getBluraytTitleInfo(int titleId);

    public native int native_getBlurayVideoStreamCount(int titleId);

    public native IjkBlurayTitleInfo.TitleVideoInfo native_getBluaryVideoStreamInfo(int titleId, int index);

    public native int native_getBlurayAudioStreamCount(int titleId);

    public native IjkBlurayTitleInfo.TitleAudioInfo native_getBluaryAudioStreamInfo(int titleId, int index);

    /**
     * The engine always plays to the music stream.
     */
    public void setAudioStreamType(int streamtype) {
    }

    public int getAudioSessionId() {
        return _getAudioSessionId();
    }

    /**
     * category: 1 format, 2 codec, 4 player.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    public native boolean isPlaying();

    public native void seekTo(long msec) throws IllegalStateException;

    public native long getCurrentPosition();

    @Override
    public native long getDuration();

    private native void native_setup(Object weakThis);

    private native void _setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;

    private native void _prepareAsync() throws IllegalStateException;

    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    private native void _reset();

    private native void _release();

    private native int _getAudioSessionId();

    private native void _setOption(int category, String name, String value);

    private native void _setOption(int category, String name, long value);

    private native void _setSpeed(float speed);

    private native float _getSpeed(float defaultValue);

    private native IjkTrackInfo[] _getTrackInfo();

    private native void _setStreamSelected(int stream, boolean select);

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    /**
     * The engine's way back, from any thread: weakThis is the reference given to native_setup.
     */
    @CalledByNative
    public static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
        if (weakThis == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        IjkMediaPlayer mp = ((WeakReference<IjkMediaPlayer>) weakThis).get();
        if (mp != null) {
            mp.mEventHandler.sendMessage(mp.mEventHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    private static class EventHandler extends Handler {
        private final WeakReference<IjkMediaPlayer> mWeakPlayer;

        EventHandler(IjkMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            IjkMediaPlayer mp = mWeakPlayer.get();
            if (mp == null) {
                return;
            }
            switch (msg.what) {
                case MEDIA_PREPARED:
                    if (mp.mOnPreparedListener != null) mp.mOnPreparedListener.onPrepared(mp);
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    if (mp.mOnCompletionListener != null) mp.mOnCompletionListener.onCompletion(mp);
                    break;
                case MEDIA_BUFFERING_UPDATE:
                    if (mp.mOnBufferingUpdateListener != null) mp.mOnBufferingUpdateListener.onBufferingUpdate(mp, msg.arg1);
                    break;
                case MEDIA_SEEK_COMPLETE:
                    if (mp.mOnSeekCompleteListener != null) mp.mOnSeekCompleteListener.onSeekComplete(mp);
                    break;
                case MEDIA_SET_VIDEO_SIZE:
                    mp.mVideoWidth = msg.arg1;
                    mp.mVideoHeight = msg.arg2;
                    if (mp.mOnVideoSizeChangedListener != null) {
                        mp.mOnVideoSizeChangedListener.onVideoSizeChanged(mp, msg.arg1, msg.arg2, 1, 1);
                    }
                    break;
                case MEDIA_TIMED_TEXT:
                    if (mp.mOnTimedTextListener != null) mp.mOnTimedTextListener.onTimedText(mp, (IjkTimedText) msg.obj);
                    break;
                case MEDIA_ERROR:
                    Alog.e(TAG, "error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mp.mOnErrorListener != null) mp.mOnErrorListener.onError(mp, msg.arg1, msg.arg2);
                    break;
                case MEDIA_INFO:
                    if (mp.mOnInfoListener != null) mp.mOnInfoListener.onInfo(mp, msg.arg1, msg.arg2);
                    break;
                default:
                    Alog.w(TAG, "unknown event " + msg.what);
            }
        }
    }
}
