/*
 * Plays a video from the test resources with an external .srt and sends each timed-text cue
 * through SubtitleTextStyler.filterTags, then getStyledText, into an EffectTextView. Then it
 * checks the StyleSpans shown and the outline that draw() records on a ShadowCanvas. The main
 * looper's clock moves in steps: 600 ms lands inside the first cue (500–1000 ms), and another 700
 * ms, 1300 ms in all, lands inside the second (1200–1500 ms). Between those steps the view is
 * given padding, gravity, font and size, and is measured, laid out and drawn.
 */
package com.yc.video.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;
import com.yc.kernel.inter.VideoPlayerListener;
import com.yc.video.ui.utils.SubtitleTextStyler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Text cues of an .srt beside the video, styled by SubtitleTextStyler into an EffectTextView. */
@RunWith(RobolectricTestRunner.class)
public class EffectTextViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void srtCueReachesTheViewStyledAndOutlined() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File srt = tmp.newFile("movie.srt");
        // The first cue mixes italic, bold and a trailing underline tag; the second gives bold
        // before italic, to check span order later.
        Files.write(srt.toPath(), ("1\n00:00:00,500 --> 00:00:01,000\n{\\i1}Hello{\\i0} {\\b1}you{\\b0}{\\u1}\n\n"
                + "2\n00:00:01,200 --> 00:00:01,500\n{\\b1}Hi{\\b0} {\\i1}there{\\i0}\n").getBytes(StandardCharsets.UTF_8));
        EffectTextView view = new EffectTextView(app);
        view.setTextColor(Color.BLACK);
        view.setTextSize(40);
        view.setStrokeColor(Color.RED);
        // 5 is a stroke level, not pixels; the draw check below expects 10 px for it.
        view.setStrokeWidth(5);

        MtgMediaPlayer player = MediaPlayerFactory.create().createPlayer(app, false);
        player.initPlayer();
        player.setPlayerEventListener(new VideoPlayerListener() {
            @Override public void onError(int type, String error) { }
            @Override public void onCompletion() { }
            @Override public void onInfo(int what, int extra) { }
            @Override public void onPrepared() { }
            @Override public void onVideoSizeChanged(int width, int height) { }
        });
        // As the player screen shows a text cue: kept tags only, then styled (plain text if none).
        player.setMtgTimedTextListener((mp, text) -> {
            String cue = text == null ? "" : SubtitleTextStyler.filterTags(text.getText());
            CharSequence styled = SubtitleTextStyler.getStyledText(cue);
            view.setText(styled != null ? styled : cue);
        });
        player.setDataSource(new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath(), null);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        // After prepare has run, the .srt is loaded as an external subtitle track.
        player.loadExternalSubtitle(new String[]{srt.getPath()}, 1);
        for (PaiSubtitle s : player.getSubtitleList()) {
            // Only external tracks have stream ids of 1000 or more, so this selects the loaded
            // .srt and no embedded track.
            if (s.getExternStreamId() >= 1000) player.setSubtitle(s);
        }
        // 600 ms passes the first cue's 500 ms start but not its 1000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Spanned shown = (Spanned) view.getText();
        // The shown text has two spaces between the words, and the italic span below covers "Hello
        // " with its trailing space.
        assertEquals("Hello  you", shown.toString());
        StyleSpan[] spans = shown.getSpans(0, shown.length(), StyleSpan.class);
        // Exactly two StyleSpans, italic first and bold second.
        assertEquals(2, spans.length);
        assertEquals(Typeface.ITALIC, spans[0].getStyle());
        assertEquals("Hello ", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals(Typeface.BOLD, spans[1].getStyle());
        assertEquals("you", shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());

        // Each line gets an outline pass of its own (level 5 is 10 px) before the fill, where the
        // fill goes: inside the padding, at the foot as the player screen sets it, in the view's font.
        view.setPadding(20, 10, 0, 0);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        view.setTypeface(Typeface.MONOSPACE);
        view.setLetterSpacing(0.1f);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The view is laid out at the same 600 × 100 size as the bitmap it draws into.
        view.layout(0, 0, 600, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Only one text draw is recorded, and the checks below show it is the red stroke pass.
        assertEquals(1, drawn.getTextHistoryCount());
        ShadowCanvas.TextHistoryEvent outline = drawn.getDrawnTextEvent(0);
        assertEquals("Hello  you", outline.text);
        assertEquals(Paint.Style.STROKE, outline.paint.getStyle());
        assertEquals(Color.RED, outline.paint.getColor());
        assertEquals(10f, outline.paint.getStrokeWidth(), 0);
        Layout layout = view.getLayout();
        // x is the 20 px left padding plus where the layout puts the line.
        assertEquals(20 + layout.getLineLeft(0), outline.x, 0);
        // With bottom gravity and no bottom padding the text block ends at 100, so it starts at
        // 100 minus its height, and the baseline is counted from there.
        assertEquals(100 - layout.getHeight() + layout.getLineBaseline(0), outline.y, 0);
        assertEquals(Typeface.MONOSPACE, outline.paint.getTypeface());
        assertEquals(0.1f, outline.paint.getLetterSpacing(), 0);

        // A bold pair before an italic one: each span still covers its own words.
        view.setLayoutParams(new ViewGroup.LayoutParams(600, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        player.release();
        shown = (Spanned) view.getText();
        // The filtered second cue ends with a space.
        assertEquals("Hi there ", shown.toString());
        StringBuilder styled = new StringBuilder();
        for (StyleSpan span : shown.getSpans(0, shown.length(), StyleSpan.class)) {
            styled.append(span.getStyle()).append(' ').append(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span))).append(';');
        }
        // getSpans lists the italic span first even though bold comes first in the text; each span
        // covers only its own words: "there " and "Hi".
        assertEquals(Typeface.ITALIC + " there ;" + Typeface.BOLD + " Hi;", styled.toString());
    }
}
