/*
 * Builds the player menu's adapters and views under Robolectric as the player screen fills them,
 * then reads each row back through its tv_item_info text, activated state and tag. Rows come from
 * getView with a FrameLayout parent and no recycled view. The speed test marks rows by asking a
 * prepared MtgMediaPlayer for its speed, and the zoom test reads a row's label, tag and item. The
 * episode grid gets its list from MtgApplication.getPlayList, which asks Dart over MainActivity's
 * APP_CHANNEL; a handler on that channel answers. Tests that post work drain the main looper
 * before asserting, and the rotating tips test also advances its clock.
 */
package com.yc.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.montage.MainActivity;
import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.player.utils.MediaRecordManager;
import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.inter.VideoPlayerListener;
import com.yc.video.R;
import com.yc.video.entity.PlayListItem;
import com.yc.video.ui.adapter.GridAdapter;
import com.yc.video.ui.adapter.PlaySpeedAdapter;
import com.yc.video.ui.adapter.PlayZoomAdapter;
import com.yc.video.ui.model.MenuItem;
import com.yc.video.ui.view.VideoMenuItemView;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The player menu's rows and lists, as the player screen fills them, and its rotating tips. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
    /**
     * The cast holds only while the app Robolectric starts is an MtgApplication.
     */
    private final MtgApplication app = (MtgApplication) RuntimeEnvironment.getApplication();
    /**
     * The parent handed to every getView call in these tests.
     */
    private final FrameLayout parent = new FrameLayout(app);

    @Test
    public void speedListMarksThePlayersSpeed() {
        // The default speed setting is applied when the video is prepared.
        MediaRecordManager.setDefaultPlaySpeed(app, 1.5f);
        // The player is built, given a listener and prepared in the same steps the player screen
        // takes.
        MtgMediaPlayer player = MediaPlayerFactory.create().createPlayer(app, false);
        player.initPlayer();
        player.setPlayerEventListener(new VideoPlayerListener() {
            @Override public void onError(int type, String error) { }
            @Override public void onCompletion() { }
            @Override public void onInfo(int what, int extra) { }
            @Override public void onPrepared() { }
            @Override public void onVideoSizeChanged(int width, int height) { }
        });
        // The stored default of 1.5 goes to the player before prepare, which is when it takes
        // effect.
        player.setDefaultSpeed(MediaRecordManager.getDefaultPlaySpeed(app));
        player.setDataSource(new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath(), null);
        player.prepareAsync();
        // Runs the posted prepare work, so getSpeed already reports 1.5 when the rows are built.
        shadowOf(Looper.getMainLooper()).idle();

        float[] speeds = {0.5f, 1.0f, 1.5f, 2.0f};
        PlaySpeedAdapter adapter = new PlaySpeedAdapter(app, speeds, true);
        // The adapter marks the row whose speed equals what this supplier returns, here 1.5,
        // giving "1.5X*".
        adapter.setVideoPlayController(player::getSpeed);
        assertEquals("0.5X 1.0X 1.5X* 2.0X ", speedRows(adapter));
        // Choosing a row sets its speed on the player.
        player.setSpeed((Float) adapter.getView(3, null, parent).getTag());
        assertEquals("0.5X 1.0X 1.5X 2.0X* ", speedRows(adapter));

        // Without a controller normal speed counts as chosen (portrait layout).
        PlaySpeedAdapter plain = new PlaySpeedAdapter(app, speeds, false);
        // With false and no controller, the 1.0 row is the activated one and the others are not.
        assertTrue(plain.getView(1, null, parent).isActivated());
        assertFalse(plain.getView(2, null, parent).isActivated());
        player.release();
    }

    /**
     * Returns each row's label followed by "*" when activated and a space, for example "0.5X 1.0X
     * 1.5X* 2.0X ".
     */
    private String speedRows(PlaySpeedAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            rows.append(((TextView) row.findViewById(R.id.tv_item_info)).getText())
                    .append(row.isActivated() ? "*" : "").append(' ');
        }
        return rows.toString();
    }

    @Test
    public void zoomListShowsItsLabelsAndGivesThePosition() {
        int[] zooms = {R.string.str_zoom_in, R.string.str_zoom_out, R.string.str_zoom_reset};
        // The labels are string resource ids, which the rows resolve to text.
        PlayZoomAdapter adapter = new PlayZoomAdapter(app, zooms, false);
        View row = adapter.getView(2, null, parent);
        assertEquals(app.getString(R.string.str_zoom_reset), ((TextView) row.findViewById(R.id.tv_item_info)).getText().toString());
        // A zoom row's tag is its position as an Integer, while getItem gives back the resource
        // id.
        assertEquals(2, row.getTag());
        assertEquals(R.string.str_zoom_out, adapter.getItem(1));
    }

    @Test
    public void episodeGridFromDartHighlightsThePlayingEpisode() {
        // setup drives the activity to resumed, which makes the Flutter engine available.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        List<Object> asked = new ArrayList<>();
        // Records the "path" argument of each call and answers with four episode entries as JSON
        // strings.
        dart.setDartHandler(MainActivity.APP_CHANNEL, (call, result) -> {
            asked.add(((Map<?, ?>) call.arguments).get("path"));
            result.success(List.of("{\"episodeNumber\":\"1\",\"name\":\"a\"}", "{\"episodeNumber\":\"2\"}",
                    "{\"episodeNumber\":\"100\"}", "{\"episodeNumber\":\"1000\"}"));
        });
        ScraperMedia media = new ScraperMedia();
        media.setPath("/movies/show/e2.mkv");
        List<List<PlayListItem>> lists = new ArrayList<>();
        // The list reaches lists::add only after the reply is delivered on the main looper, hence
        // the idle.
        app.getPlayList(media, lists::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the folder of "/movies/show/e2.mkv" is sent, not the file path.
        assertEquals(List.of("/movies/show"), asked);

        GridAdapter adapter = new GridAdapter(activity, lists.get(0));
        // The controller reports episode 2 as playing, so the cell whose number is "2" is
        // activated.
        adapter.setSeasonEpisodeController(() -> 2);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, parent);
            TextView text = cell.findViewById(R.id.tv_item_info);
            // Dividing the text size in pixels by one sp in pixels turns it back into sp.
            float sp = text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                    app.getResources().getDisplayMetrics());
            cells.append(text.getText()).append(cell.isActivated() ? "*" : "").append(' ').append(Math.round(sp)).append("; ");
            // Each cell is tagged with its PlayListItem from the list Dart filled.
            assertEquals(lists.get(0).get(i), cell.getTag());
        }
        // Text shrinks as the number grows: one or two digits are 14 sp, three are 12 sp, four are
        // 10 sp.
        assertEquals("1 14; 2* 14; 100 12; 1000 10; ", cells.toString());
    }

    @Test
    public void menuRowShowsItsIconAndKeepsItsSelection() {
        // The MenuItem's name "ic_player_speed" resolves to the drawable of that name for the
        // row's icon.
        VideoMenuItemView row = new VideoMenuItemView(app, new MenuItem("ic_player_speed"), 3);
        row.setTitle(R.string.str_speed);
        // The row's view carries the row object itself as its tag.
        assertSame(row, row.getView().getTag());
        assertEquals(app.getString(R.string.str_speed), row.getTitle());
        ImageView icon = row.getView().findViewById(R.id.player_menu_icon);
        assertEquals(R.drawable.ic_player_speed, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Selecting swaps the icon drawable for the select_unfocus one; deselecting sets the
        // unselect one instead of restoring the speed icon.
        row.setSelected(true);
        assertTrue(row.isSelected());
        assertEquals(R.drawable.play_menu_icon_select_unfocus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row.setSelected(false);
        assertFalse(row.isSelected());
        assertEquals(R.drawable.play_menu_icon_unselect, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // An empty name resolves to no drawable, and the icon stays empty.
        ImageView none = new VideoMenuItemView(app, new MenuItem(""), 0).getView().findViewById(R.id.player_menu_icon);
        assertNull(none.getDrawable());
    }

    @Test
    public void tipsStartedWhileHiddenRotateOnceShownAndStartedAgain() {
        TextView tips = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        RotatingTextController controller = new RotatingTextController(tips, new String[]{"a", "b"});
        tips.setVisibility(View.GONE);
        // Started while the view is hidden; after idling no rotation is observed here.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        tips.setVisibility(View.VISIBLE);
        // Starting again once the view is visible begins the rotation, showing the first tip "a".
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", tips.getText().toString());
        // One more second of clock moves the text on to "b".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("b", tips.getText().toString());
        // Stops the rotation so no posted step outlives the test.
        controller.stop();
    }
}
