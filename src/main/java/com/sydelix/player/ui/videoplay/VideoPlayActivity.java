package com.sydelix.player.ui.videoplay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.R;
import com.sydelix.montage.entities.PlayUrlInfo;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.filesystem.FileControl;
import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.sydelix.nativeplayer.misc.IMediaFormat;
import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlInfoListener;
import com.sydelix.player.ui.videoplay.listener.IPlayStateController;
import com.sydelix.player.ui.videoplay.view.PaiVideoPlayProcessView;
import com.sydelix.player.ui.videoplay.view.VideoInfoDialog;
import com.sydelix.player.ui.view.SkyToast;
import com.sydelix.player.utils.SkyFrameworkUtil;
import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.inter.VideoPlayerListener;
import com.yc.video.player.IPlaybackInfoProvider;
import com.yc.video.surface.SubtitleTextureView;
import com.yc.video.ui.RotatingTextController;

import java.util.Map;

/**
 * The video player screen. Dart opens it with the media to play: a ScraperMedia (EXTRA_MEDIA), or
 * for Emby media the map that getEmbyPlayUrl and the Emby reports take (EXTRA_EMBY). It asks the
 * app for the play address and the saved position, plays on its surface, saves the position while
 * it plays, and takes the remote's keys: left/right seek, OK or play/pause pauses, info or menu
 * shows the playback info, back first hides the seek bar.
 */
public class VideoPlayActivity extends Activity implements VideoPlayerListener, IPlayStateController, IPlaybackInfoProvider {
    private static final String TAG = "VideoPlayActivity";
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_EMBY = "emby";
    private static final long SEEK_STEP_MS = 10 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 1000;
    /** What MtgMediaPlayer's onInfo gives when a seek is done. */
    private static final int INFO_SEEK_COMPLETE = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlayHistorySaver mHistorySaver = new PlayHistorySaver();
    private ScraperMedia mMedia;
    private Map<String, Object> mEmbyInfo;
    private MtgMediaPlayer mPlayer;
    private SubtitleTextureView mSubtitleView;
    private TextView mTipsView;
    private RotatingTextController mTipsController;
    private PaiVideoPlayProcessView mProcessView;
    private String mPlayUrl;
    private boolean mPrepared;
    private boolean mCompleted;
    /** Where the held seek key has moved to, or -1. */
    private long mSeekTarget = -1;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            mProcessView.setProgress((int) mPlayer.getCurrentPosition());
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        mMedia = (ScraperMedia) getIntent().getSerializableExtra(EXTRA_MEDIA);
        mEmbyInfo = (Map<String, Object>) getIntent().getSerializableExtra(EXTRA_EMBY);

        FrameLayout root = findViewById(R.id.player_main_layout);
        mTipsView = new TextView(this);
        mTipsView.setTextColor(Color.WHITE);
        root.addView(mTipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTipsController = new RotatingTextController(mTipsView, getResources().getStringArray(com.yc.video.R.array.str_play_url_init_tips));
        mTipsController.start();
        mProcessView = new PaiVideoPlayProcessView(this);
        root.addView(mProcessView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mProcessView.setPlayButtonListener(v -> togglePause());
        mProcessView.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar counts seconds.
                mPlayer.seekTo(seekBar.getProgress() * 1000L);
            }
        });

        mPlayer = MediaPlayerFactory.create().createPlayer(this);
        mPlayer.setPlayerEventListener(this);
        mPlayer.initPlayer();
        SurfaceView videoView = findViewById(R.id.video_player);
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mSubtitleView = new SubtitleTextureView(this);
        mSubtitleView.attachToPlayer(mPlayer);
        ((ViewGroup) findViewById(R.id.videoSurfaceContainer)).addView(mSubtitleView);

        if (mEmbyInfo != null) {
            // The reply's position is Emby's saved one.
            MtgApplication.getInstance().getEmbyPlayUrl(mEmbyInfo, (playUrl, positionMs, authHeader, subtitles) -> play(playUrl, positionMs));
        } else {
            MtgApplication.getInstance().getPlayUrlInfo(mMedia, new IGetPlayUrlInfoListener() {
                @Override
                public void onGetPlayUrlInfo(PlayUrlInfo playUrlInfo) {
                    String playUrl = playUrlInfo == null ? null : playUrlInfo.getDownloadUrl();
                    if (TextUtils.isEmpty(playUrl)) {
                        onError(null);
                        return;
                    }
                    MtgApplication.getInstance().getPlayHistory(mMedia, position -> play(playUrl, position));
                }

                @Override
                public void onError(String code) {
                    Alog.e(TAG, "no play address, code:" + code);
                    SkyToast.showToast(VideoPlayActivity.this, R.string.str_get_play_url_err);
                    finish();
                }
            });
        }
    }

    private void play(String playUrl, long positionMs) {
        Alog.i(TAG, "play " + playUrl + " from " + positionMs);
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(playUrl)) {
            SkyToast.showToast(this, R.string.str_get_play_url_err);
            finish();
            return;
        }
        mPlayUrl = playUrl;
        if (mMedia != null) {
            mPlayer.setOriginFileName(mMedia.getPath());
        }
        mPlayer.setSeekOnStart(positionMs);
        mPlayer.setDataSource(playUrl, null);
        mPlayer.prepareAsync();
    }

    private void togglePause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHistorySaver.sendEmbyPausedEvent();
            mProcessView.showPauseMenu(true);
        } else {
            mPlayer.start();
            mHistorySaver.sendEmbyUnPausedEvent();
        }
        mProcessView.updatePlayButtonState(mPlayer.isPlaying());
    }

    private void showInfoDialog() {
        new VideoInfoDialog(this, mMedia, this, mMedia == null ? null : mMedia.getName()).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!mPrepared) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Held or repeated, the target moves on from the last one; the seek happens when the
                // key is let go, and positions from the player wait until it is done.
                long from = mSeekTarget >= 0 ? mSeekTarget : mPlayer.getCurrentPosition();
                long step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS;
                mSeekTarget = Math.max(0, Math.min(mPlayer.getDuration(), from + step));
                mProcessView.setSeekKeyUpTime(0);
                mProcessView.showPauseMenu(false);
                mProcessView.setProgress((int) mSeekTarget);
                mProcessView.setSeekKeyUpTime(event.getEventTime());
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePause();
                return true;
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_MENU:
                showInfoDialog();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (mProcessView.isShow()) {
                    mProcessView.hideMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && mSeekTarget >= 0) {
            mPlayer.seekTo(mSeekTarget);
            mSeekTarget = -1;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTipsController.stop();
        mHandler.removeCallbacks(mProgressTask);
        mHistorySaver.stopSaving();
        mPlayer.release();
        mSubtitleView.release();
    }

    // VideoPlayerListener

    @Override
    public void onError(int type, String error) {
        Alog.e(TAG, "onError type:" + type + " error:" + error);
        SkyToast.showToast(this, com.yc.video.R.string.error_message);
        finish();
    }

    @Override
    public void onCompletion() {
        mHistorySaver.onCompletion();
        mCompleted = true;
        finish();
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == INFO_SEEK_COMPLETE) {
            mProcessView.setSeekKeyUpTime(0);
        }
    }

    @Override
    public void onPrepared() {
        mPrepared = true;
        mTipsController.stop();
        mTipsView.setVisibility(View.GONE);
        long duration = mPlayer.getDuration();
        mProcessView.setTotalTime((int) duration);
        mProcessView.updatePlayButtonState(true);
        mHistorySaver.updateDuration(duration);
        mHistorySaver.startSaving(this);
        mHistorySaver.startEmbyPlay();
        mHandler.post(mProgressTask);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mSubtitleView.setVideoSize(width, height);
    }

    // IPlayStateController

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * After the end the completion save stands: leaving saves nothing more.
     */
    @Override
    public boolean isNeedSaveHistory() {
        return !mCompleted;
    }

    @Override
    public ScraperMedia getScraperMedia() {
        return mMedia;
    }

    @Override
    public Map<String, Object> getEmbyInfo() {
        return mEmbyInfo;
    }

    // IPlaybackInfoProvider

    @Override
    public long getFileSize() {
        FileInfo info = mPlayUrl == null ? null : FileControl.newFileInfo(mPlayUrl);
        return info == null ? 0 : info.size;
    }

    @Override
    public String getCurrVideoInfo() {
        return mPlayer.getCurrVideoInfo();
    }

    /**
     * The first audio track, which the engine plays: codec, sample rate, channels and language,
     * e.g. "ac3,48000Hz,6 channels,eng".
     */
    @Override
    public String getCurrAudioInfo() {
        IjkTrackInfo[] tracks = mPlayer.getIjkTrackInfo();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                IMediaFormat format = tracks[i].getFormat();
                return tracks[i].getCodecName() + "," + String.valueOf(format.getString("ijk-sample-rate-ui")).replace(" ", "")
                        + "," + format.getString("ijk-channel-ui") + "," + tracks[i].getLanguage();
            }
        }
        return "";
    }

    /**
     * Subtitles are off until one is chosen.
     */
    @Override
    public String getCurrSubtitleInfo() {
        return "null";
    }

    /**
     * Not measured: the dialog works it out from size and duration.
     */
    @Override
    public String getCurrBitRateInfo() {
        return "";
    }

    /**
     * The engine reports no HDR type: shown as SDR.
     */
    @Override
    public String getCurHdrType() {
        return "";
    }

    @Override
    public String getOutputResolution() {
        return SkyFrameworkUtil.getCurrentOutputMode(this);
    }

    @Override
    public String getPlayPath() {
        return mPlayUrl;
    }
}
