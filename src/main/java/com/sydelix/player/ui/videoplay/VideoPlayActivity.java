/*
 * Opens the media, plays it and drives the screen from the remote. onCreate builds the views and
 * the player, then asks for the play address either from Emby's map or from the app's play info
 * plus saved position; both paths end in play(), which restores the saved audio track, sets the
 * start position and prepares asynchronously. onPrepared then enables the keys, starts the
 * once-a-second progress task and the history saver, loads the subtitle files and applies the head
 * and end skips. The menu is rebuilt on each opening: its rows sit at child 0 of mMenu and the
 * list of the chosen row at child 1, replaced on each choice. mRecordPath, set in play(), is the
 * key under which audio and subtitle choices are saved and read back, so every menu action assumes
 * play() has run.
 */
package com.sydelix.player.ui.videoplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.R;
import com.sydelix.montage.entities.PlayUrlInfo;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.montage.utils.FlutterDataBridgeUtil;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.filesystem.FileControl;
import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.sydelix.nativeplayer.misc.IMediaFormat;
import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.player.ui.model.SkipRecord;
import com.sydelix.player.ui.videoplay.database.DbManager;
import com.sydelix.player.ui.videoplay.database.model.AudioRecord;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlInfoListener;
import com.sydelix.player.ui.videoplay.listener.IPlayStateController;
import com.sydelix.player.ui.videoplay.softparse.MediaParseManager;
import com.sydelix.player.ui.videoplay.view.PaiVideoPlayProcessView;
import com.sydelix.player.ui.videoplay.view.VideoInfoDialog;
import com.sydelix.player.ui.view.SkyToast;
import com.sydelix.player.utils.MediaRecordManager;
import com.sydelix.player.utils.SkyFrameworkUtil;
import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;
import com.yc.kernel.inter.VideoPlayerListener;
import com.yc.video.entity.ExternalSubListItem;
import com.yc.video.entity.PlayListItem;
import com.yc.video.entity.ScaleType;
import com.yc.video.player.IGetPlayListListener;
import com.yc.video.player.IPlaybackInfoProvider;
import com.yc.video.player.ISeasonEpisodeController;
import com.yc.video.player.IVideoPlayController;
import com.yc.video.subtitle.control.SubtitleSearchManager;
import com.yc.video.subtitle.control.SubtitleSyncManager;
import com.yc.video.subtitle.listener.IPlayerSubControl;
import com.yc.video.subtitle.onlinesubtitlemodel.OnlineDetailSubtitleRarFileInfo;
import com.yc.video.subtitle.utils.SubtitleFileNameFilterUtil;
import com.yc.video.surface.RenderSurfaceView;
import com.yc.video.surface.SubtitleTextureView;
import com.yc.video.ui.RotatingTextController;
import com.yc.video.ui.adapter.GridAdapter;
import com.yc.video.ui.adapter.PlaySpeedAdapter;
import com.yc.video.ui.adapter.PlayZoomAdapter;
import com.yc.video.ui.listener.IGetExternalSubFileListListener;
import com.yc.video.ui.model.MenuItem;
import com.yc.video.ui.utils.FileNameUtil;
import com.yc.video.ui.utils.SubtitleExchange;
import com.yc.video.ui.utils.SubtitleTextStyler;
import com.yc.video.ui.view.EffectTextView;
import com.yc.video.ui.view.VideoMenuItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The video player screen. Dart opens it with the media to play: a ScraperMedia (EXTRA_MEDIA), or
 * for Emby media the map that getEmbyPlayUrl and the Emby reports take (EXTRA_EMBY). It asks the
 * app for the play address and the saved position, plays on its surface, saves the position while
 * it plays, and takes the remote's keys: left/right seek, OK or play/pause pauses, info shows the
 * playback info, menu opens the menu (speed, zoom, episodes, audio tracks, subtitles, playback
 * info), back first hides the menu or the seek bar. The audio track and subtitle chosen, and the
 * settings MediaRecordManager keeps, are applied when the video opens.
 */
public class VideoPlayActivity extends Activity implements VideoPlayerListener, IPlayStateController, IPlaybackInfoProvider,
        IVideoPlayController, ISeasonEpisodeController, IPlayerSubControl {
    private static final String TAG = "VideoPlayActivity";
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_EMBY = "emby";
    /** The 1-based number of a chosen episode in its play list. */
    public static final String EXTRA_EPISODE = "episode";
    /**
     * Handed to PlaySpeedAdapter, whose rows carry their speed as a Float tag that the speed
     * list's click reads.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /** What the zoom menu's rows (in, out, reset) set. */
    private static final ScaleType[] ZOOMS = {ScaleType.FULLSCREEN, ScaleType.FOUR_THREE, ScaleType.NORMAL};
    /**
     * One press of left or right moves the seek target by 10 000 ms.
     */
    private static final long SEEK_STEP_MS = 10 * 1000;
    /**
     * How often the progress task refreshes the bar and checks for the end skip.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;
    /** What MtgMediaPlayer's onInfo gives when a seek is done. */
    private static final int INFO_SEEK_COMPLETE = 4;

    /**
     * Bound to the main looper, so the progress task runs on the UI thread and can touch the
     * views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in onPrepared and stopped in onDestroy; also told of pauses, resumes and completion.
     */
    private final PlayHistorySaver mHistorySaver = new PlayHistorySaver();
    private ScraperMedia mMedia;
    private Map<String, Object> mEmbyInfo;
    private MtgMediaPlayer mPlayer;
    private RenderSurfaceView mVideoView;
    private SubtitleTextureView mSubtitleView;
    private EffectTextView mSubtitleText;
    /** The menu's rows and, beside them, the list of the row chosen; null while hidden. */
    private LinearLayout mMenu;
    private TextView mTipsView;
    private RotatingTextController mTipsController;
    private PaiVideoPlayProcessView mProcessView;
    private String mPlayUrl;
    /** What the video's records are kept under: the media's path (Emby's: the play address). */
    private String mRecordPath;
    /** The chosen audio track's index among the player's tracks, or -1: the first. */
    private int mAudioIndex = -1;
    /** The subtitle shown, or null. */
    private PaiSubtitle mSubtitle;
    private List<ExternalSubListItem> mEmbySubtitles;
    /** Where playback ends to skip the end (or the credits), or 0. */
    private long mSkipEndAt;
    /**
     * Set in onPrepared; until then onKeyDown passes every key to the framework.
     */
    private boolean mPrepared;
    /**
     * Set when playback ends or the end skip is reached, so isNeedSaveHistory reports false
     * afterwards.
     */
    private boolean mCompleted;
    /** Where the held seek key has moved to, or -1. */
    private long mSeekTarget = -1;

    /**
     * Reschedules itself every second while playing; once the position reaches mSkipEndAt it calls
     * onCompletion, which finishes the screen, and stops rescheduling. With mSkipEndAt at 0 the
     * check never fires.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // Example: with mSkipEndAt 3 480 000 and a position of 3 480 500 ms, the screen closes
            // as if the video had ended.
            if (mSkipEndAt > 0 && mPlayer.getCurrentPosition() >= mSkipEndAt) {
                onCompletion();
                return;
            }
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
        // Called before any record is read in play().
        DbManager.getInstance().clearDbRecord();

        FrameLayout root = findViewById(R.id.player_main_layout);
        // Centered tips text that rotates through the start-up messages until onPrepared stops and
        // hides it.
        mTipsView = new TextView(this);
        mTipsView.setTextColor(Color.WHITE);
        root.addView(mTipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTipsController = new RotatingTextController(mTipsView, getResources().getStringArray(com.yc.video.R.array.str_play_url_init_tips));
        mTipsController.start();
        mProcessView = new PaiVideoPlayProcessView(this);
        root.addView(mProcessView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The on-screen play button does the same as OK.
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

        // The listener is set before initPlayer, so every event of the engine reaches this
        // activity's VideoPlayerListener methods.
        mPlayer = MediaPlayerFactory.create().createPlayer(this);
        mPlayer.setPlayerEventListener(this);
        mPlayer.initPlayer();
        // The saved default speed applies from the first frame.
        mPlayer.setDefaultSpeed(MediaRecordManager.getDefaultPlaySpeed(this));
        // Text cues are shown here; the engine draws bitmap ones on the subtitle view's surface.
        mPlayer.setMtgTimedTextListener((mp, timedText) -> {
            // A null cue or null text clears the line with "", so a subtitle disappears when its
            // time ends; tags are stripped before styling.
            String text = timedText == null || timedText.getText() == null ? "" : SubtitleTextStyler.filterTags(timedText.getText());
            CharSequence styled = SubtitleTextStyler.getStyledText(text);
            // When the styler returns null, the plain filtered text is shown.
            mSubtitleText.setText(styled != null ? styled : text);
        });
        mVideoView = findViewById(R.id.video_player);
        mVideoView.attachToPlayer(mPlayer);
        // The texture view for bitmap subtitles lies over the video in the same container, full
        // size, so both scale the same way.
        mSubtitleView = new SubtitleTextureView(this);
        mSubtitleView.attachToPlayer(mPlayer);
        ViewGroup videos = findViewById(R.id.videoSurfaceContainer);
        videos.addView(mSubtitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSubtitleText = new EffectTextView(this);
        mSubtitleText.setTextColor(Color.WHITE);
        mSubtitleText.setStrokeColor(Color.BLACK);
        mSubtitleText.setStrokeWidth(4);
        mSubtitleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        videos.addView(mSubtitleText);
        // Must come after both views exist, since setScale sets the scale type on the video view
        // and the subtitle view.
        setScale(MtgApplication.getInstance().getScaleType());

        if (mEmbyInfo != null) {
            // The reply's position is Emby's saved one.
            MtgApplication.getInstance().getEmbyPlayUrl(mEmbyInfo, (playUrl, positionMs, authHeader, subtitles) -> {
                // Kept for the external subtitle list, which for Emby is read from here instead of
                // being asked for.
                mEmbySubtitles = subtitles;
                play(playUrl, positionMs);
            });
        } else {
            MtgApplication.getInstance().getPlayUrlInfo(mMedia, new IGetPlayUrlInfoListener() {
                @Override
                public void onGetPlayUrlInfo(PlayUrlInfo playUrlInfo) {
                    // A null reply or an empty address goes through onError(null): a toast, then
                    // the screen closes.
                    String playUrl = playUrlInfo == null ? null : playUrlInfo.getDownloadUrl();
                    if (TextUtils.isEmpty(playUrl)) {
                        onError(null);
                        return;
                    }
                    // The saved position is fetched before play, so playback starts where it left
                    // off.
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
        Alog.i(TAG, "play " + MtgMediaPlayer.maskPassword(playUrl) + " from " + positionMs);
        // The reply may arrive after the screen has started closing; nothing is opened then.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(playUrl)) {
            SkyToast.showToast(this, R.string.str_get_play_url_err);
            finish();
            return;
        }
        mPlayUrl = playUrl;
        // Example: Emby media has no ScraperMedia, so its records are kept under the play address
        // itself.
        mRecordPath = mMedia != null ? mMedia.getPath() : playUrl;
        AudioRecord audioRecord = MediaRecordManager.getAudioRecord(mRecordPath);
        // The saved track is given to the player before prepareAsync, so the engine opens with it;
        // mAudioIndex lets the menu mark it.
        if (audioRecord != null) {
            mAudioIndex = audioRecord.getTrackIndex();
            mPlayer.initDefaultAudioIndex(mAudioIndex, audioRecord.getTrackPid());
        }
        if (mMedia != null) {
            mPlayer.setOriginFileName(mMedia.getPath());
        }
        // Set before setDataSource and prepareAsync so the first frame is at the saved position,
        // not at 0.
        mPlayer.setSeekOnStart(positionMs);
        mPlayer.setDataSource(playUrl, null);
        // Returns at once; onPrepared or onError follows through the listener.
        mPlayer.prepareAsync();
    }

    private void togglePause() {
        // On pause the pause menu is shown and Emby is told; on resume only Emby is told.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHistorySaver.sendEmbyPausedEvent();
            mProcessView.showPauseMenu(true);
        } else {
            mPlayer.start();
            mHistorySaver.sendEmbyUnPausedEvent();
        }
        // Read after the change, so the button shows the new state.
        mProcessView.updatePlayButtonState(mPlayer.isPlaying());
    }

    private void showInfoDialog() {
        // This activity is passed as the dialog's IPlaybackInfoProvider, so the dialog reads the
        // get...Info methods below.
        VideoInfoDialog dialog = new VideoInfoDialog(this, mMedia, this, mMedia == null ? null : mMedia.getName());
        // More info: the playing file's details, parsed, go to Dart.
        dialog.setOnMoreInfoClickListener(v -> MediaParseManager.startParseMediaFile(this, mPlayUrl,
                json -> FlutterDataBridgeUtil.sendDataToFlutter(this, json)));
        dialog.show();
    }

    private void setScale(ScaleType scaleType) {
        // The ordinal is what both views take, so ScaleType's order must match theirs.
        mVideoView.setScaleType(scaleType.ordinal());
        mSubtitleView.setScaleType(scaleType.ordinal());
        // Kept app-wide, so the next screen opens with the same zoom.
        MtgApplication.getInstance().setScaleType(scaleType);
    }

    /**
     * A new menu is built on each opening; mMenu stays non-null until hideMenu, and onKeyDown uses
     * that to know the menu is up.
     */
    private void showMenu() {
        // Child 0 holds the rows; showDetail puts the chosen row's list at child 1.
        mMenu = new LinearLayout(this);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        mMenu.addView(rows);
        ((ViewGroup) findViewById(R.id.player_main_layout)).addView(mMenu, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        // The speed row takes the focus so the remote starts at the top.
        addRow(rows, "ic_player_speed", getString(com.yc.video.R.string.str_speed), v -> {
            PlaySpeedAdapter adapter = new PlaySpeedAdapter(this, SPEEDS, true);
            // The adapter asks this activity for the current speed through getCurPlaySpeed to mark
            // its row.
            adapter.setVideoPlayController(this);
            showList(new ListView(this), adapter, (parent, view, position, id) -> {
                // The row's tag is its speed; the adapter is refreshed so the mark moves to the
                // new speed.
                mPlayer.setSpeed((Float) view.getTag());
                adapter.notifyDataSetChanged();
            });
        }).getView().requestFocus();
        addRow(rows, "ic_player_zoom", getString(com.yc.video.R.string.str_zoom), v -> showList(new ListView(this),
                new PlayZoomAdapter(this, new int[]{com.yc.video.R.string.str_zoom_in, com.yc.video.R.string.str_zoom_out,
                        com.yc.video.R.string.str_zoom_reset}, true), (parent, view, position, id) -> setScale(ZOOMS[(Integer) view.getTag()])));
        addRow(rows, "ic_player_list", getString(com.yc.video.R.string.str_menu_play_list), v -> showEpisodes());
        addRow(rows, "ic_player_audio_track", getString(com.yc.video.R.string.str_audio_track), v -> showAudioTracks());
        addRow(rows, "ic_player_subtitle", getString(com.yc.video.R.string.str_subtitle), v -> showSubtitles());
        addRow(rows, "ic_player_playback_info", getString(com.yc.video.R.string.str_playback_info), v -> {
            hideMenu();
            showInfoDialog();
        });
    }

    private void hideMenu() {
        ((ViewGroup) mMenu.getParent()).removeView(mMenu);
        mMenu = null;
    }

    private VideoMenuItemView addRow(ViewGroup list, String icon, String title, View.OnClickListener listener) {
        // The row's index is the number of rows already in the list, so rows are numbered in the
        // order they are added.
        VideoMenuItemView row = new VideoMenuItemView(this, new MenuItem(icon), list.getChildCount());
        row.setTitle(title);
        row.setOnClickListener(listener);
        list.addView(row.getView());
        return row;
    }

    /** A row to choose, marked when it is the one chosen, which takes the focus. */
    private void addChoice(ViewGroup list, String title, boolean chosen, View.OnClickListener listener) {
        VideoMenuItemView row = addRow(list, "", title, listener);
        // Only the chosen row asks for focus, so opening a list puts the remote on the current
        // choice.
        row.setSelected(chosen);
        if (chosen) {
            row.getView().requestFocus();
        }
    }

    /** Shows a list beside the menu's rows, in place of the one there (while the menu shows). */
    private void showDetail(View list) {
        // A reply that arrives after the menu is closed is dropped here instead of adding a list
        // to nothing.
        if (mMenu != null) {
            // Only child 1 is replaced; the rows at child 0 stay.
            if (mMenu.getChildCount() > 1) {
                mMenu.removeViewAt(1);
            }
            mMenu.addView(list);
        }
    }

    private void showList(AbsListView list, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        showDetail(list);
    }

    /** An empty list of rows to choose from, shown beside the menu's rows. */
    private LinearLayout showChoices() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Wrapped in a ScrollView so long track or subtitle lists can scroll with the remote.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        showDetail(scroll);
        return list;
    }

    private void showEpisodes() {
        // A null or empty list shows nothing and leaves the previous list in place.
        IGetPlayListListener show = list -> {
            if (list != null && !list.isEmpty()) {
                GridAdapter adapter = new GridAdapter(this, list);
                adapter.setSeasonEpisodeController(this);
                GridView grid = new GridView(this);
                grid.setNumColumns(5);
                // The clicked item is the view's tag; its grid position becomes the episode
                // number.
                showList(grid, adapter, (parent, view, position, id) -> playEpisode((PlayListItem) view.getTag(), position));
            }
        };
        if (mEmbyInfo != null) {
            MtgApplication.getInstance().getEmbyPlayList(mEmbyInfo, show);
        } else {
            MtgApplication.getInstance().getPlayList(mMedia, show);
        }
    }

    /**
     * Plays the episode on a screen of its own: this one's media with the episode's file (in the
     * folder of the playing one), or Emby's map with the episode's item id.
     */
    private void playEpisode(PlayListItem item, int position) {
        // EXTRA_EPISODE is 1-based: the third cell, position 2, is episode 3.
        Intent intent = new Intent(this, VideoPlayActivity.class).putExtra(EXTRA_EPISODE, position + 1);
        if (mEmbyInfo != null) {
            // A copy, so this screen's mEmbyInfo stays unchanged while the new screen gets the
            // episode's item id.
            HashMap<String, Object> emby = new HashMap<>(mEmbyInfo);
            emby.put("itemId", item.getThirdPartId());
            intent.putExtra(EXTRA_EMBY, emby);
        } else {
            Gson gson = new Gson();
            // A JSON round trip gives a separate ScraperMedia, so setting the episode's path and
            // name does not change mMedia.
            ScraperMedia media = gson.fromJson(gson.toJson(mMedia), ScraperMedia.class);
            // Keeps the folder of the playing file: "/tv/s1/e01.mkv" with file "e02.mkv" gives
            // "/tv/s1/e02.mkv"; a path without '/' gives just the file name.
            media.setPath(mMedia.getPath().substring(0, mMedia.getPath().lastIndexOf('/') + 1) + item.getOriginFileName());
            media.setThirdPartId(item.getThirdPartId());
            media.setName(item.getName());
            intent.putExtra(EXTRA_MEDIA, media);
        }
        startActivity(intent);
        // The new screen replaces this one, which releases its player in onDestroy.
        finish();
    }

    private void showAudioTracks() {
        LinearLayout list = showChoices();
        // Rows are built from the player's current track list; null gives no rows.
        IjkTrackInfo[] tracks = mPlayer.getIjkTrackInfo();
        List<String> names = new ArrayList<>();
        // Maps each row n to the track's index among all the player's tracks, which selectTrack
        // and mAudioIndex use.
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                names.add(tracks[i].getLanguage() + "  " + tracks[i].getCodecName());
                indexes.add(i);
            }
        }
        // The rows read their names from the list after this call.
        SubtitleExchange.getInstance(this).exchangeAudioTrackLan(names);
        for (int n = 0; n < names.size(); n++) {
            int index = indexes.get(n);
            // Example: tracks [video, audio, audio] give indexes [1, 2]; with mAudioIndex -1 the
            // first row (track 1) is marked, with 2 the second.
            addChoice(list, names.get(n), mAudioIndex < 0 ? n == 0 : index == mAudioIndex, v -> {
                mAudioIndex = index;
                mPlayer.selectTrack(index);
                // The stream pid is saved with the index so play() can hand both to
                // initDefaultAudioIndex next time.
                MediaRecordManager.saveAudioTrack(mRecordPath, index, tracks[index].getStreamPid());
                // Rebuilt so the mark moves to the new track.
                showAudioTracks();
            });
        }
    }

    /** Off, the player's subtitles (inner and loaded), then Dart's subtitle files and the online search. */
    private void showSubtitles() {
        LinearLayout list = showChoices();
        // The off row is marked while no subtitle is shown.
        addChoice(list, getString(R.string.close_subtitle), mSubtitle == null, v -> chooseSubtitle(null));
        for (PaiSubtitle subtitle : mPlayer.getSubtitleList()) {
            addChoice(list, subtitle.getName() + (TextUtils.isEmpty(subtitle.getTitle()) ? "" : " " + subtitle.getTitle()),
                    mSubtitle != null && mSubtitle.getKey() == subtitle.getKey(), v -> chooseSubtitle(subtitle));
        }
        addRow(list, "ic_player_subtitle", getString(com.yc.video.R.string.external_subtitle), v -> showExternalSubtitles(null));
        addRow(list, "ic_player_subtitle", getString(com.yc.video.R.string.online_subtitle), v -> searchOnline());
    }

    /** Shows the subtitle (null: none) and keeps the choice for the video. */
    private void chooseSubtitle(PaiSubtitle subtitle) {
        if (mSubtitle != null) {
            // The old subtitle is turned off first, so two are never selected at once.
            mPlayer.unSelSubtitle(mSubtitle);
        }
        mSubtitle = subtitle;
        if (subtitle != null) {
            mPlayer.setSubtitle(subtitle);
        }
        // A null choice is saved too, so turning subtitles off is remembered for the video.
        MediaRecordManager.saveSubtitle(mRecordPath, subtitle);
        showSubtitles();
    }

    /**
     * Loads the subtitle files beside the video (listing an smb or nfs folder takes the network:
     * off the main thread), then shows the subtitle chosen last time if the player holds it; a file
     * chosen from Dart's list or the online search is loaded again first.
     */
    private void loadSubtitles() {
        // Captured for the worker thread, which reads no field of the activity until it is back on
        // the UI thread.
        String path = mPlayUrl;
        new Thread(() -> {
            List<String> files = new NetworkSubFileListHelper().getSubFileListFromParentDir(path, null);
            // A local parent folder; when it has no parent or cannot be listed, the list is null
            // and the filter gets null.
            File dir = new File(path).getParentFile();
            files.addAll(SubtitleFileNameFilterUtil.filterFileName(path, null, dir, dir == null ? null : dir.list()));
            // The player and views are touched only on the UI thread, and not once the screen is
            // closing.
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                // All the neighbouring files are loaded in one call, before the saved choice is
                // looked up among them.
                mPlayer.loadExternalSubtitle(files.toArray(new String[0]), files.size());
                PaiSubtitle saved = MediaRecordManager.getSubtitle(mRecordPath);
                PaiSubtitle restored = null;
                // Without a path of its own, a subtitle's path is its name.
                if (saved != null && !saved.getSubtitlepath().equals(saved.getName()) && !files.contains(saved.getSubtitlepath())) {
                    restored = loadSubtitleFile(saved.getSubtitlepath());
                } else if (saved != null) {
                    // Otherwise the saved one is shown only if a held subtitle has the same key
                    // and extern stream id, so a subtitle from another file's list is not shown.
                    for (PaiSubtitle held : mPlayer.getSubtitleList()) {
                        if (held.getKey() == saved.getKey() && held.getExternStreamId() == saved.getExternStreamId()) {
                            restored = saved;
                        }
                    }
                }
                if (restored != null) {
                    mPlayer.setSubtitle(restored);
                    mSubtitle = restored;
                }
            });
        }).start();
    }

    /** Dart's subtitle files in a folder (null: the video's); for Emby, those with the play address. */
    private void showExternalSubtitles(ExternalSubListItem folder) {
        IGetExternalSubFileListListener show = items -> {
            LinearLayout list = showChoices();
            for (int i = 0; items != null && i < items.size(); i++) {
                ExternalSubListItem item = items.get(i);
                addRow(list, "", item.getFileName(), v -> {
                    // A folder opens its own list through the same method; a file is loaded.
                    if (item.getIsDir() == 1) {
                        showExternalSubtitles(item);
                    } else {
                        loadExternalSubtitle(item);
                    }
                });
            }
        };
        if (mEmbyInfo != null) {
            // Emby's list came with the play address, so no request is made.
            show.onGetExternalSubFileList(mEmbySubtitles);
        } else {
            MtgApplication.getInstance().getExternalSubtitleFileList(mMedia, folder, show);
        }
    }

    /** Off the main thread: the file's path from Dart, a remote one fetched into the app's files. */
    private void loadExternalSubtitle(ExternalSubListItem item) {
        new Thread(() -> {
            // getExtSubFilePath waits on a reply posted to the UI thread, so it has to run on this
            // worker thread.
            String path = getExtSubFilePath(item);
            if (path != null && path.startsWith("http")) {
                // Remote files are downloaded; the folder is "AliSubs" for aliyun media, else
                // "WebDavSubs". The result is the local path, which showSubtitleFile drops if
                // null.
                path = new SubtitleSyncManager(this).startDownloadSubtitleSync(path, item.getFileName(),
                        mMedia != null && "aliyun".equals(mMedia.getScraperType()) ? "AliSubs" : "WebDavSubs", this);
            }
            // An effectively final copy for the lambda, since path is reassigned above.
            String local = path;
            runOnUiThread(() -> showSubtitleFile(local));
        }).start();
    }

    /** Loads a subtitle file into the player and shows it. */
    private void showSubtitleFile(String path) {
        // A failed download or a timed-out path request arrives as null and changes nothing.
        if (path == null || isFinishing()) {
            return;
        }
        PaiSubtitle loaded = loadSubtitleFile(path);
        if (loaded != null) {
            chooseSubtitle(loaded);
        }
    }

    /** Loads a subtitle file into the player: the player's subtitle for it, with its path, or null. */
    private PaiSubtitle loadSubtitleFile(String path) {
        // The count before loading tells whether the player added a subtitle.
        int count = mPlayer.getSubtitleList().size();
        mPlayer.loadExternalSubtitle(new String[]{path}, 1);
        List<PaiSubtitle> subtitles = mPlayer.getSubtitleList();
        // Nothing added: the file was not taken, and the caller keeps the current subtitle.
        if (subtitles.size() == count) {
            return null;
        }
        // The highest key is taken as the one just added: keys 0, 1, 2 give the subtitle with key
        // 2.
        PaiSubtitle loaded = Collections.max(subtitles, (a, b) -> a.getKey() - b.getKey());
        // The path is kept on the subtitle so saveSubtitle records it and loadSubtitles can load
        // the file again.
        loaded.setSubtitlepath(path);
        return loaded;
    }

    /** Searches the online service by the video's title and file name; the one chosen is downloaded and shown. */
    private void searchOnline() {
        SubtitleSearchManager manager = new SubtitleSearchManager(this);
        // Both the play address and the media's path are given; for Emby the second is null.
        manager.initVideoPath(mPlayUrl, mMedia == null ? null : mMedia.getPath());
        manager.setVideoDuration(mPlayer.getDuration());
        List<String> titles = new ArrayList<>();
        // The scraped title goes first when there is one; the record path's file name without its
        // extension is always tried.
        if (mMedia != null && !TextUtils.isEmpty(mMedia.getTitle())) {
            titles.add(mMedia.getTitle());
        }
        titles.add(FileNameUtil.getFileNameWithOutEndSuffix(FileNameUtil.getFileNameByPath(mRecordPath)));
        manager.startSearchNetSubtitleByMaybeTitle(titles, found -> runOnUiThread(() -> {
            // A null result shows the no-results toast and leaves the menu unchanged.
            if (found == null) {
                SkyToast.showToast(this, com.yc.video.R.string.str_search_subtitle_empty_tips);
                return;
            }
            LinearLayout list = showChoices();
            for (OnlineDetailSubtitleRarFileInfo sub : found) {
                addRow(list, "", sub.getF(), v -> manager.startDownloadOnlineSubtitle(this, sub,
                        (filePath, localFilePath, isDownloaded) -> runOnUiThread(() -> showSubtitleFile(isDownloaded ? localFilePath : null))));
            }
        }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the menu is up, menu or back closes it and the key goes no further.
        if (mMenu != null && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
            hideMenu();
            return true;
        }
        // Other keys while the menu is up go to the framework, which moves the focus among the
        // rows; before prepare every key does.
        if (!mPrepared || mMenu != null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Held or repeated, the target moves on from the last one; the seek happens when the
                // key is let go, and positions from the player wait until it is done.
                long from = mSeekTarget >= 0 ? mSeekTarget : mPlayer.getCurrentPosition();
                long step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS;
                // Clamped to [0, duration]: from 5 000 ms, left gives -5 000, so 0; near the end,
                // right stops at the duration.
                mSeekTarget = Math.max(0, Math.min(mPlayer.getDuration(), from + step));
                mProcessView.setSeekKeyUpTime(0);
                mProcessView.showPauseMenu(false);
                mProcessView.setProgress((int) mSeekTarget);
                mProcessView.setSeekKeyUpTime(event.getEventTime());
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // OK, Enter and play/pause all toggle through the same method as the on-screen
                // button.
                togglePause();
                return true;
            case KeyEvent.KEYCODE_INFO:
                showInfoDialog();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first hides the seek bar; only when it is hidden does back reach the
                // framework and close the screen.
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
        // The seek happens only if a left or right press set a target; the target is then cleared
        // so the next press starts from the player's position.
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
        // Stopped before the player is released so the task never reads a released player.
        mHandler.removeCallbacks(mProgressTask);
        mHistorySaver.stopSaving();
        mPlayer.release();
        mSubtitleView.release();
    }

    // VideoPlayerListener

    @Override
    public void onError(int type, String error) {
        // Any player error closes the screen after a toast.
        Alog.e(TAG, "onError type:" + type + " error:" + error);
        SkyToast.showToast(this, com.yc.video.R.string.error_message);
        finish();
    }

    @Override
    public void onCompletion() {
        // The saver is told of the end before mCompleted blocks further saves.
        mHistorySaver.onCompletion();
        mCompleted = true;
        finish();
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == INFO_SEEK_COMPLETE) {
            // The seek is done, so the bar takes the player's positions again.
            mProcessView.setSeekKeyUpTime(0);
        }
    }

    @Override
    public void onPrepared() {
        // From here onKeyDown handles the player keys.
        mPrepared = true;
        mTipsController.stop();
        mTipsView.setVisibility(View.GONE);
        long duration = mPlayer.getDuration();
        mProcessView.setTotalTime((int) duration);
        mProcessView.updatePlayButtonState(true);
        mHistorySaver.updateDuration(duration);
        // Saving starts only once the duration is known.
        mHistorySaver.startSaving(this);
        mHistorySaver.startEmbyPlay();
        mHandler.post(mProgressTask);
        // Subtitles are loaded only after prepare, when the player can take them.
        loadSubtitles();
        skipHeadAndEnd(duration);
    }

    /**
     * The video's own skip setting, else the global one (seconds of head and end), and with smart
     * skip on, Emby's intro and credits (seconds, asked off the main thread).
     */
    private void skipHeadAndEnd(long duration) {
        // A video's own skip record wins; without one, or without media (Emby), the global record
        // is used.
        SkipRecord skip = mMedia == null ? null : MediaRecordManager.getSkipRecord(this, mMedia.getMediaId());
        skip = skip != null ? skip : MediaRecordManager.getGlobalSkipRecord(this);
        if (skip != null && skip.isOpen()) {
            // Only moves forward: a resume position already past the head is kept. Example: a 90 s
            // head gives a seek to 90 000 ms.
            if (mPlayer.getCurrentPosition() < skip.getSkipHead() * 1000L) {
                mPlayer.seekTo(skip.getSkipHead() * 1000L);
            }
            // Seconds before the end: 120 s on a 3 600 000 ms video gives 3 480 000; 0 turns the
            // end skip off.
            mSkipEndAt = skip.getSkipEnd() > 0 ? duration - skip.getSkipEnd() * 1000L : 0;
        }
        if (mEmbyInfo != null && MediaRecordManager.isSmartSkipHeadEndOn(this)) {
            MtgApplication app = MtgApplication.getInstance();
            new Thread(() -> {
                // Emby gives seconds; all three are turned into milliseconds before they are
                // compared with positions.
                long introStart = app.getEmbyIntroStart(this, mEmbyInfo) * 1000L;
                long introEnd = app.getEmbyIntroEnd(this, mEmbyInfo) * 1000L;
                long creditsStart = app.getEmbyCreditsStart(this, mEmbyInfo) * 1000L;
                runOnUiThread(() -> {
                    long position = mPlayer.getCurrentPosition();
                    // Seeks only while the position is inside the intro, so a resume after it is
                    // kept.
                    if (!isFinishing() && position >= introStart && position < introEnd) {
                        mPlayer.seekTo(introEnd);
                    }
                    // A credits start replaces the end skip; 0 keeps the one set above.
                    mSkipEndAt = creditsStart > 0 ? creditsStart : mSkipEndAt;
                });
            }).start();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Both views get the same size, so bitmap subtitles line up with the picture.
        mVideoView.setVideoSize(width, height);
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
        // 0 when there is no address yet or the file system gives no info.
        FileInfo info = mPlayUrl == null ? null : FileControl.newFileInfo(mPlayUrl);
        return info == null ? 0 : info.size;
    }

    @Override
    public String getCurrVideoInfo() {
        return mPlayer.getCurrVideoInfo();
    }

    /**
     * The audio track chosen, else the first, which the engine plays: codec, sample rate, channels
     * and language, e.g. "ac3,48000Hz,6 channels,eng".
     */
    @Override
    public String getCurrAudioInfo() {
        IjkTrackInfo[] tracks = mPlayer.getIjkTrackInfo();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            // With no choice (-1) the first audio track is taken, as the engine plays it.
            if (tracks[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO && (mAudioIndex < 0 || i == mAudioIndex)) {
                IMediaFormat format = tracks[i].getFormat();
                // String.valueOf turns a missing rate into "null"; spaces are dropped, so "48000
                // Hz" becomes "48000Hz".
                return tracks[i].getCodecName() + "," + String.valueOf(format.getString("ijk-sample-rate-ui")).replace(" ", "")
                        + "," + format.getString("ijk-channel-ui") + "," + tracks[i].getLanguage();
            }
        }
        return "";
    }

    /**
     * The subtitle's name; "null" while subtitles are off.
     */
    @Override
    public String getCurrSubtitleInfo() {
        return mSubtitle == null ? "null" : mSubtitle.getName();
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

    // IVideoPlayController

    @Override
    public float getCurPlaySpeed() {
        return mPlayer.getSpeed();
    }

    // ISeasonEpisodeController

    @Override
    public int getPlayingEpisodeNum() {
        // The episode number from playEpisode wins; else the media's own; for Emby without it, 0.
        return getIntent().getIntExtra(EXTRA_EPISODE, mMedia == null ? 0 : mMedia.getEpisode());
    }

    // IPlayerSubControl

    /**
     * Off the main thread: a remote file's address, or the path Dart gives (waits up to 15 s).
     */
    @Override
    public String getExtSubFilePath(ExternalSubListItem subtitleItem) {
        // A subtitle with an external address needs no request to Dart.
        if (!TextUtils.isEmpty(subtitleItem.getExternalUrl())) {
            return subtitleItem.getExternalUrl();
        }
        String[] path = new String[1];
        CountDownLatch latch = new CountDownLatch(1);
        // The request is posted to the UI thread and this thread waits on the latch, so calling
        // this on the main thread would block the request until the wait times out.
        runOnUiThread(() -> MtgApplication.getInstance().getExternalSubFilePath(mMedia, subtitleItem, p -> {
            path[0] = p;
            latch.countDown();
        }));
        try {
            // After 15 s without a reply, path[0] is still null and the caller gets null.
            latch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait returns whatever path has arrived by then, possibly null.
            Alog.e(TAG, "getExtSubFilePath interrupted");
        }
        return path[0];
    }

    /**
     * Closes the subtitle shown (a downloaded file is about to replace it).
     */
    @Override
    public void unSelSubtitle() {
        // Read once into a local, then mSubtitle is cleared, so getCurrSubtitleInfo reports "null"
        // until the new file is chosen.
        PaiSubtitle subtitle = mSubtitle;
        if (subtitle != null) {
            mPlayer.unSelSubtitle(subtitle);
        }
        mSubtitle = null;
    }
}
