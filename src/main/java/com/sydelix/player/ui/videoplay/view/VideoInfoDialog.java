/*
 * Builds a centred, half-screen information dialog for the video being played, in one of two
 * modes. onCreate inflates one layout and wraps its content in a scroll view, with a detached
 * "more" button placed below it. It sizes the window, then fills the content from one of two
 * sources. With a media record it shows a poster, title, rating, summary and a technical grid;
 * without one it shows a plain list of technical rows read from the playback provider. All text in
 * the tree is halved after filling, so rows added during filling shrink too, and static helpers
 * turn raw provider strings into display text such as an estimated bit rate and a rounded frame
 * rate.
 */
package com.sydelix.player.ui.videoplay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sydelix.montage.R;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.player.utils.CountryUtils;
import com.sydelix.player.utils.UnitConversion;
import com.yc.video.player.IPlaybackInfoProvider;
import com.yc.video.ui.utils.AudioTrackUtil;
import com.yc.video.ui.utils.SubtitleExchange;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.goldze.mvvmhabit.utils.KLog;

import org.json.JSONArray;

/**
 * Both modes share one inflated layout. Media mode is used when a record with a positive id is
 * given, and technical mode otherwise; the choice is made once in onCreate.
 */
public class VideoInfoDialog extends Dialog {
    private static final String TAG = "VideoInfoDialog";
    /**
     * Read at click time rather than in onCreate, so it may be set or replaced after the dialog is
     * shown; while it is null, clicking the button does nothing.
     */
    private View.OnClickListener mMoreInfoClickListener;
    private final Context context;
    /**
     * May be null. onCreate treats null, or a media id of 0 or less, as no media and uses
     * technical mode. setupMediaInfo and its helpers read it without null checks, so they depend
     * on that test.
     */
    private final ScraperMedia mMediaResult;
    /**
     * May be null; every read in both modes is guarded and falls back to 0, an empty string or
     * null.
     */
    private final IPlaybackInfoProvider mInfoProvider;
    /**
     * Used as the title only for records whose media type is "tv", ignoring case, and only when
     * non-empty.
     */
    private final String mMediaName;
    /**
     * Defaults to true, so technical mode shows the more button unless it is turned off.
     */
    private boolean canShowMoreDetail = true;

    /**
     * Only stores references; no views are built until onCreate runs on the first show. The back
     * key and touches outside the window both cancel the dialog.
     */
    public VideoInfoDialog(Context context, ScraperMedia mediaResult, IPlaybackInfoProvider infoProvider, String mediaName) {
        super(context, R.style.info_dialog);
        this.context = context;
        this.mMediaResult = mediaResult;
        this.mInfoProvider = infoProvider;
        this.mMediaName = mediaName;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Takes effect only if called before onCreate runs, that is before the dialog is first shown,
     * because the flag is read there once.
     */
    public void setCanShowMoreInfo(boolean canShowMoreInfo) {
        this.canShowMoreDetail = canShowMoreInfo;
    }

    public void setOnMoreInfoClickListener(View.OnClickListener listener) {
        this.mMoreInfoClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window and the root container both use half the screen in each direction. For a
        // 1920x1080 display that is 960x540 px, and the same two numbers later size the poster.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int targetWidth = metrics.widthPixels / 2;
        int targetHeight = metrics.heightPixels / 2;

        // 加载原有 vp_info_dialog 布局，不直接 setContentView 显示这个布局，
        // 而是将这个布局内容嵌入到新布局内，作为其内部可滚动视图的一部分。
        RelativeLayout contentLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.vp_info_dialog, null);
        // Background and padding are cleared because the layout now sits inside the root
        // container, which supplies its own padding.
        contentLayout.setBackground(null);
        contentLayout.setPadding(0, 0, 0, 0);

        // 从 contentLayout 中分离出按钮
        TextView btnMoreInfo = contentLayout.findViewById(R.id.btn_more_info);
        // Android throws IllegalStateException when a view that still has a parent is added to
        // another ViewGroup, so the button is detached here before it is re-added below the scroll
        // view.
        if (btnMoreInfo.getParent() instanceof ViewGroup) {
            ((ViewGroup) btnMoreInfo.getParent()).removeView(btnMoreInfo);
        }

        //创建线性布局，作为最外层容器
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 宽高固定为屏幕的一半
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(targetWidth, targetHeight));

        // Root padding comes from lazydimen_16 horizontally and lazydimen_12 vertically, replacing
        // the content layout's own padding that was cleared above.
        int paddingH = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_16);
        int paddingV = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_12);
        rootLayout.setPadding(paddingH, paddingV, paddingH, paddingV);

        // 创建 ScrollView 并包裹原有 contentLayout
        ScrollView contentScrollView = new ScrollView(context);
        // Fill-viewport stretches short content to the scroll view's height, so the layout's own
        // alignment rules still work when nothing needs to scroll.
        contentScrollView.setFillViewport(true);
        contentScrollView.setVerticalScrollBarEnabled(false);
        contentScrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 将整个 ScrollView 添加到 rootLayout 顶部，并设置权重为 1，占据剩余空间
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        // A zero height with weight 1 gives the scroll view whatever height the button leaves. The
        // button, added next, therefore stays visible at the bottom while only the content
        // scrolls.
        rootLayout.addView(contentScrollView, scrollParams);

        // 重新放回 btnMoreInfo，并手动设置外边距来控制间距
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.CENTER_HORIZONTAL; // 居中显示
        // 设置按钮与内容之间的外边距
        btnParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_6);

        rootLayout.addView(btnMoreInfo, btnParams);

        // The window size is applied after setContentView using the same half-screen numbers as
        // the root layout params, so the content and the window agree.
        setContentView(rootLayout);
        applyHalfScreenWindowSize(targetWidth, targetHeight);

        // 以下利用 contentLayout 中的子控件来填充数据
        LinearLayout infoLayout = contentLayout.findViewById(R.id.vp_info_layout);
        // A record counts as media only when it exists and has a positive id. Otherwise the
        // technical list is shown, even if a record is passed, and that record's path is then only
        // a fallback.
        boolean hasMediaInfo = mMediaResult != null && mMediaResult.getMediaId() > 0;

        // Filling runs before the text scaling below, so the rows inflated by addVideoInfoItem are
        // halved as well; scaling first would leave them at full size.
        if (hasMediaInfo) {
            setupMediaInfo(infoLayout, contentLayout, targetWidth, targetHeight);
        } else {
            setupTechnicalInfo(infoLayout, contentLayout);
        }

        // 将文字大小缩放为一半
        scaleDialogTextSizes(rootLayout, 0.5f);
        // 缩小“更多”按钮
        shrinkMoreInfoButton(btnMoreInfo);

        // The button appears only in technical mode and only when allowed. In media mode it is set
        // to GONE, so it takes no space under the scroll view.
        if (!hasMediaInfo && canShowMoreDetail) {
            btnMoreInfo.setVisibility(View.VISIBLE);
            btnMoreInfo.setOnClickListener(v -> {
                if (mMoreInfoClickListener != null) {
                    mMoreInfoClickListener.onClick(v);
                }
            });
        } else {
            btnMoreInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the whole view tree depth-first and multiplies each TextView's pixel text size by
     * factor; for example, a 24 px label with factor 0.5 becomes 12 px. Sizes are read and written
     * in px, so repeated calls compound: two calls with 0.5 give a quarter. Extra line spacing is
     * scaled with the text, the spacing multiplier is kept, and zero extra spacing is left alone.
     * Button-like TextView subclasses are scaled too.
     */
    public static void scaleDialogTextSizes(View view, float factor) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
            float currentSpacingAdd = textView.getLineSpacingExtra();
            if (currentSpacingAdd != 0) {
                textView.setLineSpacing(currentSpacingAdd * factor, textView.getLineSpacingMultiplier());
            }
        }
        // A ViewGroup is never a TextView, so each view is either scaled or recursed into, not
        // both; children are visited in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleDialogTextSizes(group.getChildAt(i), factor);
            }
        }
    }

    //缩小“更多”按钮：大小随内容自适应，并使用较小的内边距
    private void shrinkMoreInfoButton(TextView btn) {
        if (btn == null) return;

        // Only the size mode changes here. The LinearLayout params set in onCreate keep their
        // gravity and top margin because the same object is written back.
        ViewGroup.LayoutParams lp = btn.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
        }

        int padH = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_8);
        int padV = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_4);
        btn.setPadding(padH, padV, padH, padV);

        // Clearing the minimum sizes lets the button shrink to its halved text plus the small
        // padding set just above.
        btn.setMinHeight(0);
        btn.setMinWidth(0);
    }

    //设置媒体信息模式，显示电影信息
    private void setupMediaInfo(LinearLayout vpInfoContainer, RelativeLayout contentLayout, int w, int h) {
        // Shows the poster-and-details block and hides the plain list used by technical mode.
        // Views looked up by id are used without null checks here, except for the details column.
        TextView dialogTitle = contentLayout.findViewById(R.id.dialog_title);
        dialogTitle.setVisibility(View.GONE);
        vpInfoContainer.setVisibility(View.GONE);

        // 隐藏其他场景使用的路径容器，避免在当前模式下占位或显示
        hidePathContainer(contentLayout, R.id.tech_path_container, R.id.tech_path_field, R.id.tech_path);
        hidePathContainer(contentLayout, R.id.media_path_container, R.id.media_path_field, R.id.media_path);

        // Its margins are zeroed below so the block lines up with the root container's padding.
        RelativeLayout mediaInfoLayout = contentLayout.findViewById(R.id.media_info_layout);
        mediaInfoLayout.setVisibility(View.VISIBLE);

        // 重置 mediaInfoLayout 的边距，确保内部元素的对齐
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mediaInfoLayout.getLayoutParams();
        rlp.leftMargin = 0;
        rlp.rightMargin = 0;
        rlp.topMargin = 0;
        mediaInfoLayout.setLayoutParams(rlp);

        ImageView mediaPoster = contentLayout.findViewById(R.id.media_poster);

        // Poster height is 55% of the dialog height but no less than lazydimen_160. Width follows
        // a 2:3 ratio, is no less than lazydimen_100, and never exceeds a third of the dialog
        // width. For a 960x540 dialog with smaller dimens, height is 297 px and width is 297/1.5 =
        // 198 px, under the 320 px cap.
        int posterHeight = Math.max((int) (h * 0.55f), context.getResources().getDimensionPixelSize(R.dimen.lazydimen_160));
        int posterWidth = Math.min(Math.max((int) (posterHeight / 1.5f), context.getResources().getDimensionPixelSize(R.dimen.lazydimen_100)), w / 3);

        ViewGroup.LayoutParams posterLp = mediaPoster.getLayoutParams();
        posterLp.width = posterWidth;
        posterLp.height = posterHeight;
        mediaPoster.setLayoutParams(posterLp);

        // The top margin is changed on the same params object already given to the poster, so it
        // takes effect at the next layout pass.
        if (posterLp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) posterLp).topMargin = 0;
        }
        loadPoster(mediaPoster);

        LinearLayout detailsLayout = contentLayout.findViewById(R.id.media_details_layout);
        if (detailsLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailsLayout.getLayoutParams();
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_12);
            lp.rightMargin = 0;
            // Dropping the bottom alignment lets the details column grow taller than the poster
            // instead of being clipped to its height; it is never shorter than the poster, so the
            // technical block below it clears both.
            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
            detailsLayout.setLayoutParams(lp);
            detailsLayout.setMinimumHeight(posterHeight);
        }

        TextView mediaTitle = contentLayout.findViewById(R.id.media_title);
        String title = getMediaTitle();
        String releaseDate = getReleaseDate();

        // A release date of four or more characters adds its first four characters in parentheses
        // after the title. If the title is null, the result starts with a space and is still
        // shown.
        if (!TextUtils.isEmpty(releaseDate) && releaseDate.length() >= 4) {
            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(title != null ? title : "");
            titleBuilder.append(" (");
            titleBuilder.append(releaseDate.substring(0, 4));
            titleBuilder.append(")");
            title = titleBuilder.toString();
        }

        if (!TextUtils.isEmpty(title)) {
            mediaTitle.setText(title);
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }

        TextView mediaRating = contentLayout.findViewById(R.id.media_rating);
        LinearLayout ratingLayout = contentLayout.findViewById(R.id.rating_layout);
        // A rating of 0 or below hides the whole rating row. Otherwise one decimal place is shown,
        // using the default locale; for example, 7.84 becomes 7.8.
        double rating = mMediaResult.getVoteAverage();
        if (rating > 0) {
            mediaRating.setText(String.format("%.1f", rating));
            ratingLayout.setVisibility(View.VISIBLE);
            ratingLayout.setPadding(0, 0, 0, 0);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }

        TextView mediaCountry = contentLayout.findViewById(R.id.media_country);
        TextView languageType = contentLayout.findViewById(R.id.language_type);
        TextView mediaGenres = contentLayout.findViewById(R.id.media_genres);
        View separatorLine = contentLayout.findViewById(R.id.separator_line);
        TextView mediaDurationLabel = contentLayout.findViewById(R.id.media_duration_label);
        TextView mediaDuration = contentLayout.findViewById(R.id.media_duration);

        String country = CountryUtils.getCountryName(context, mMediaResult.getCountry());
        String originLang = getDisplayLanguage(mMediaResult.getOriginalLanguage());
        String genre = getGenresText();
        long duration = mInfoProvider != null ? mInfoProvider.getDuration() : 0;
        String strDuration = duration > 0 ? UnitConversion.stringForTime(duration) : "";

        // Country, language, genres and duration are merged into one text view, joined by a space,
        // " | " and four spaces. Each separator is added only when something already precedes it,
        // so empty parts leave no stray separator. The country is dropped when it equals the
        // unknown string.
        StringBuilder countryInfoBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(country) && !TextUtils.equals(country, context.getString(R.string.unknown))) {
            countryInfoBuilder.append(country);
        }
        if (!TextUtils.isEmpty(originLang)) {
            if (countryInfoBuilder.length() > 0) countryInfoBuilder.append(" ");
            countryInfoBuilder.append(originLang);
        }
        if (!TextUtils.isEmpty(genre)) {
            if (countryInfoBuilder.length() > 0) countryInfoBuilder.append(" | ");
            countryInfoBuilder.append(genre);
        }
        // 时长
        if (!TextUtils.isEmpty(strDuration)) {
            if (countryInfoBuilder.length() > 0) countryInfoBuilder.append("    ");
            countryInfoBuilder.append(context.getString(R.string.file_duration));
            countryInfoBuilder.append(strDuration);
        }

        // 设置国家信息（支持多行显示）
        mediaCountry.setText(countryInfoBuilder.toString());
        // Allows up to two lines with an end ellipsis, because the merged line can be wider than
        // the details column.
        mediaCountry.setSingleLine(false);
        mediaCountry.setMaxLines(2);
        mediaCountry.setEllipsize(TextUtils.TruncateAt.END);

        ViewGroup.LayoutParams countryLp = mediaCountry.getLayoutParams();
        // Applies only when the parent is a LinearLayout; MATCH_PARENT with weight 1 lets the view
        // take the row's spare space.
        if (countryLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams cm = (LinearLayout.LayoutParams) countryLp;
            cm.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cm.weight = 1f;
            cm.rightMargin = 0;
            mediaCountry.setLayoutParams(cm);
        }

        mediaCountry.setVisibility(countryInfoBuilder.length() > 0 ? View.VISIBLE : View.GONE);
        // The separate language, genre and duration views are hidden because their content is
        // already in the merged line.
        languageType.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        mediaGenres.setVisibility(View.GONE);
        mediaDurationLabel.setVisibility(View.GONE);
        mediaDuration.setVisibility(View.GONE);

        TextView mediaOverviewLabel = contentLayout.findViewById(R.id.media_overview_label);
        TextView mediaOverview = contentLayout.findViewById(R.id.media_overview);
        String overview = mMediaResult.getOverview();
        if (!TextUtils.isEmpty(overview)) {
            mediaOverview.setText(overview);
            mediaOverviewLabel.setVisibility(View.VISIBLE);
            mediaOverview.setVisibility(View.VISIBLE);
        } else {
            mediaOverviewLabel.setVisibility(View.GONE);
            mediaOverview.setVisibility(View.GONE);
        }

        LinearLayout techInfoContainer = contentLayout.findViewById(R.id.tech_info_container);
        // Detached for the same reason before it is re-added under mediaInfoLayout, below the
        // details column.
        if (techInfoContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) techInfoContainer.getParent()).removeView(techInfoContainer);
        }
        RelativeLayout.LayoutParams techLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        techLp.addRule(RelativeLayout.BELOW, R.id.media_details_layout);
        techLp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_10);
        mediaInfoLayout.addView(techInfoContainer, techLp);
        techInfoContainer.setVisibility(View.VISIBLE);

        fixTechInfoValueViews(techInfoContainer);

        TextView mediaSubtitle = contentLayout.findViewById(R.id.media_subtitle_info);
        // Non-empty text that is not "null" after trimming is shown as it is. Exactly "null" shows
        // the subtitles-off string. Empty text, or padded text such as " null ", shows the unknown
        // string.
        String subtitleInfo = mInfoProvider != null ? mInfoProvider.getCurrSubtitleInfo() : "";
        if (!TextUtils.isEmpty(subtitleInfo) && !TextUtils.equals("null", subtitleInfo.trim())) {
            mediaSubtitle.setText(subtitleInfo);
        } else if (TextUtils.equals("null", subtitleInfo)) {
            mediaSubtitle.setText(context.getString(R.string.close_subtitle));
        } else {
            mediaSubtitle.setText(context.getString(R.string.cm_unknow));
        }

        TextView mediaFileSize = contentLayout.findViewById(R.id.media_file_size);
        long fileSize = mInfoProvider != null ? mInfoProvider.getFileSize() : 0;
        // Unlike technical mode, every field in this grid always shows something, falling back to
        // the unknown string, so the grid keeps all its rows.
        if (fileSize > 0) mediaFileSize.setText(UnitConversion.stringForSize(fileSize));
        else mediaFileSize.setText(context.getString(R.string.cm_unknow));

        TextView mediaAudioInfo = contentLayout.findViewById(R.id.media_audio_info);
        String strAudioInfo = mInfoProvider != null ? mInfoProvider.getCurrAudioInfo() : "";
        if (!TextUtils.isEmpty(strAudioInfo)) {
            mediaAudioInfo.setText(AudioTrackUtil.transAudioTrackInfo(context, strAudioInfo));
        } else {
            mediaAudioInfo.setText(context.getString(R.string.cm_unknow));
        }

        TextView mediaBitRate = contentLayout.findViewById(R.id.media_bit_rate);
        String bitRate = mInfoProvider != null ? mInfoProvider.getCurrBitRateInfo() : "";
        // When the provider has no bit rate text, it is estimated from file size and duration; the
        // estimate itself may be null, which also shows unknown.
        if (TextUtils.isEmpty(bitRate)) {
            bitRate = buildBitRateInfo(fileSize, duration);
        }
        mediaBitRate.setText(TextUtils.isEmpty(bitRate) ? context.getString(R.string.cm_unknow) : bitRate);

        TextView mediaHdr = contentLayout.findViewById(R.id.media_hdr_info);
        String hdrInfo = mInfoProvider != null ? mInfoProvider.getCurHdrType() : "";
        // An empty HDR type is shown as SDR.
        mediaHdr.setText(TextUtils.isEmpty(hdrInfo) ? "SDR" : hdrInfo);

        TextView mediaVideoInfo = contentLayout.findViewById(R.id.media_video_info);
        String strVideoInfo = mInfoProvider != null ? mInfoProvider.getCurrVideoInfo() : "";
        KLog.i(TAG, "strVideoInfo:" + strVideoInfo);
        // Commas become two-space gaps, then the frame rate is spaced and rounded; these are the
        // same steps as in technical mode.
        if (!TextUtils.isEmpty(strVideoInfo)) {
            if (strVideoInfo.contains(",")) {
                strVideoInfo = rebuildVideoInfo(strVideoInfo.replaceAll(",", "  ").trim());
            }
            strVideoInfo = formatVideoInfo(strVideoInfo);
            mediaVideoInfo.setText(strVideoInfo);
        } else {
            mediaVideoInfo.setText(context.getString(R.string.cm_unknow));
        }
        TextView mediaFilePath = contentLayout.findViewById(R.id.media_file_path);
        // Here the record's path comes first and the provider's play path second; technical mode
        // uses the opposite order.
        String filePath = mMediaResult.getPath();
        if (TextUtils.isEmpty(filePath) && mInfoProvider != null) {
            filePath = mInfoProvider.getPlayPath();
        }
        mediaFilePath.setText(TextUtils.isEmpty(filePath) ? context.getString(R.string.cm_unknow) : filePath);

        TextView mediaOutputResolution = contentLayout.findViewById(R.id.media_output_resolution);
        String outputResolution = mInfoProvider != null ? mInfoProvider.getOutputResolution() : "";
        // An empty output resolution is shown as Auto.
        mediaOutputResolution.setText(TextUtils.isEmpty(outputResolution) ? "Auto" : outputResolution);
    }

    //修复技术信息容器中的值视图，使其能够支持单行显示和平均分配宽度
    private void fixTechInfoValueViews(LinearLayout techInfoContainer) {
        // Only these value views get single-line, ellipsized text; any id not found in the
        // container is skipped.
        int[] valueIds = new int[]{
                R.id.media_subtitle_info,
                R.id.media_file_size,
                R.id.media_audio_info,
                R.id.media_bit_rate,
                R.id.media_hdr_info,
                R.id.media_video_info,
                R.id.media_file_path,
                R.id.media_output_resolution
        };

        // 1) 每个值 TextView：单行 + 省略 + 平均分配宽度
        for (int i = 0; i < valueIds.length; i++) {
            TextView tv = techInfoContainer.findViewById(valueIds[i]);
            if (tv == null) continue;

            tv.setSingleLine(true);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) lp;
                // A width of 0 with weight 1 makes the LinearLayout share space by weight instead
                // of measuring content. That lets the ellipsis cut long values such as file paths.
                vlp.width = 0;
                vlp.weight = 1f;
                vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(vlp);
            }
            tv.setMinWidth(0);
        }

        // 2) 每个“名称 TextView（左） + 值 TextView（右）”的行容器：两列强制均分 + 截断生效
        for (int i = 0; i < techInfoContainer.getChildCount(); i++) {
            View child = techInfoContainer.getChildAt(i);
            if (!(child instanceof LinearLayout)) continue;

            LinearLayout row = (LinearLayout) child;
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                ViewGroup.LayoutParams cellLp = cell.getLayoutParams();
                if (cellLp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) cellLp;
                    cellParams.width = 0;
                    cellParams.weight = 1f;
                    if (j == 0) {
                        cellParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_8);
                    }
                    cell.setLayoutParams(cellParams);
                }
            }
        }
    }

    //设置技术信息模式，显示播放文件的技术参数
    private void setupTechnicalInfo(LinearLayout vpInfoContainer, RelativeLayout contentLayout) {
        // Shows the title and the plain list, hides the media block and its grid, and appends one
        // inflated row per available value. Unlike media mode, a missing value adds no row at all,
        // so the length of the list varies.
        TextView dialogTitle = contentLayout.findViewById(R.id.dialog_title);
        dialogTitle.setVisibility(View.VISIBLE);
        vpInfoContainer.setVisibility(View.VISIBLE);

        RelativeLayout mediaInfoLayout = contentLayout.findViewById(R.id.media_info_layout);
        mediaInfoLayout.setVisibility(View.GONE);

        // This lookup is null-checked, unlike the use of the same id in media mode.
        LinearLayout techInfoContainer = contentLayout.findViewById(R.id.tech_info_container);
        if (techInfoContainer != null) {
            techInfoContainer.setVisibility(View.GONE);
        }

        // 技术信息模式使用独立的路径显示区域，隐藏媒体信息模式的路径区域
        hidePathContainer(contentLayout, R.id.media_path_container, R.id.media_path_field, R.id.media_path);

        TextView filePathField = contentLayout.findViewById(R.id.tech_path_field);
        TextView filePath = contentLayout.findViewById(R.id.tech_path);
        LinearLayout techPathContainer = contentLayout.findViewById(R.id.tech_path_container);
        filePathField.setVisibility(View.VISIBLE);
        filePath.setVisibility(View.VISIBLE);
        techPathContainer.setVisibility(View.VISIBLE);

        // Size and duration are read once and reused both for their own rows and for the bit rate
        // estimate.
        long size = mInfoProvider != null ? mInfoProvider.getFileSize() : 0;
        long duration = mInfoProvider != null ? mInfoProvider.getDuration() : 0;

        // Rows are appended in this order: size, bit rate, video, audio, subtitle, duration and
        // output resolution.
        if (size > 0) {
            addVideoInfoItem(context.getString(R.string.file_size), UnitConversion.stringForSize(size), vpInfoContainer);
        }

        String strBitRateInfo = mInfoProvider != null ? mInfoProvider.getCurrBitRateInfo() : "";
        if (TextUtils.isEmpty(strBitRateInfo)) {
            strBitRateInfo = buildBitRateInfo(size, duration);
        }
        if (!TextUtils.isEmpty(strBitRateInfo)) {
            addVideoInfoItem(context.getString(R.string.title_bit_rate), strBitRateInfo, vpInfoContainer);
        }

        String strVideoInfo = mInfoProvider != null ? mInfoProvider.getCurrVideoInfo() : "";
        if (!TextUtils.isEmpty(strVideoInfo)) {
            if (strVideoInfo.contains(",")) {
                strVideoInfo = rebuildVideoInfo(strVideoInfo.replaceAll(",", "  ").trim());
            }
            strVideoInfo = formatVideoInfo(strVideoInfo);
            addVideoInfoItem(context.getString(R.string.title_video_track), strVideoInfo, vpInfoContainer);
        }

        String strAudioInfo = mInfoProvider != null ? mInfoProvider.getCurrAudioInfo() : "";
        if (!TextUtils.isEmpty(strAudioInfo)) {
            strAudioInfo = AudioTrackUtil.transAudioTrackInfo(context, strAudioInfo);
            addVideoInfoItem(context.getString(R.string.title_audio_track), strAudioInfo, vpInfoContainer);
        }

        String strSubtitleInfo = mInfoProvider != null ? mInfoProvider.getCurrSubtitleInfo() : "";
        // An exact "null" means subtitles are off and is shown with the close-subtitle string;
        // empty text adds no row.
        if (!TextUtils.isEmpty(strSubtitleInfo)) {
            if (TextUtils.equals("null", strSubtitleInfo)) {
                addVideoInfoItem(context.getString(R.string.title_sub_track), context.getString(R.string.close_subtitle), vpInfoContainer);
            } else {
                addVideoInfoItem(context.getString(R.string.title_sub_track), strSubtitleInfo, vpInfoContainer);
            }
        }

        if (duration > 0) {
            addVideoInfoItem(context.getString(R.string.file_duration), UnitConversion.stringForTime(duration), vpInfoContainer);
        }

        String strOutputResolution = mInfoProvider != null ? mInfoProvider.getOutputResolution() : "";
        if (!TextUtils.isEmpty(strOutputResolution)) {
            addVideoInfoItem(context.getString(R.string.title_out_resolution_size), strOutputResolution, vpInfoContainer);
        }

        // The provider's play path comes first, then the record's path if a record was passed.
        String filePathValue = mInfoProvider != null ? mInfoProvider.getPlayPath() : null;
        if (TextUtils.isEmpty(filePathValue)) {
            filePathValue = mMediaResult != null ? mMediaResult.getPath() : null;
        }

        if (TextUtils.isEmpty(filePathValue)) {
            // INVISIBLE rather than GONE keeps the space of the path area in the layout while
            // showing nothing.
            filePath.setVisibility(View.INVISIBLE);
            filePathField.setVisibility(View.INVISIBLE);
        } else {
            filePath.setText(filePathValue);
            filePath.setVisibility(View.VISIBLE);
            filePathField.setVisibility(View.VISIBLE);
        }
    }

    //隐藏指定的路径容器、路径标题和路径内容
    private void hidePathContainer(RelativeLayout contentLayout, int pathContainerId, int pathFieldId, int pathContentId) {
        // Missing ids are tolerated. Each of the three views is hidden on its own, so whichever of
        // them exist are hidden.
        View pathContainer = contentLayout.findViewById(pathContainerId);
        View pathField = contentLayout.findViewById(pathFieldId);
        View pathContent = contentLayout.findViewById(pathContentId);

        if (pathContainer != null) pathContainer.setVisibility(View.GONE);
        if (pathField != null) pathField.setVisibility(View.GONE);
        if (pathContent != null) pathContent.setVisibility(View.GONE);
    }

    //加载电影海报图片
    private void loadPoster(ImageView ivPoster) {
        // Image source priority is the local poster file, then the poster source, then the user
        // poster, then the backdrop; the first non-empty one wins. With none, no request is made
        // and the view keeps what the layout gave it.
        String imagePath = null;
        if (!TextUtils.isEmpty(mMediaResult.getPosterLocalPath())) {
            imagePath = mMediaResult.getPosterLocalPath();
        } else if (!TextUtils.isEmpty(mMediaResult.getPosterSrc())) {
            imagePath = mMediaResult.getPosterSrc();
        } else if (!TextUtils.isEmpty(mMediaResult.getPosterUserPath())) {
            imagePath = mMediaResult.getPosterUserPath();
        } else if (!TextUtils.isEmpty(mMediaResult.getBackDropSrc())) {
            imagePath = mMediaResult.getBackDropSrc();
        }

        // Transparent placeholder and error drawables leave the poster area blank while loading or
        // on failure. The center crop fills the size set in setupMediaInfo.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .error(new ColorDrawable(Color.TRANSPARENT))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()               // 居中裁剪填充
                .format(DecodeFormat.PREFER_ARGB_8888);  // 高质量解码

        // Exceptions thrown while starting the request are logged and swallowed, so the dialog
        // still opens.
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(context)
                        .load(imagePath)
                        .apply(options)
                        .into(ivPoster);
            }
        } catch (Exception e) {
            KLog.w(TAG, "loadPoster error:" + e);
        }
    }

    /**
     * Accepts genre ids either as a JSON array such as "[28, 12]" or as comma-separated text such
     * as "28,12". Ids without a label are dropped, and at most three labels are joined with " · ",
     * so [28, 12, 16, 35] yields the labels of 28, 12 and 16. Any parse error, or the absence of
     * known ids, falls back to the media type text.
     */
    private String getGenresText() {
        if (mMediaResult == null || TextUtils.isEmpty(mMediaResult.getGenreIds())) {
            return fallbackMediaTypeText();
        }

        try {
            List<Integer> ids = new ArrayList<>();
            String raw = mMediaResult.getGenreIds().trim();

            if (raw.startsWith("[")) {
                JSONArray array = new JSONArray(raw);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getInt(i));
                }
            } else {
                // Blank pieces, such as those from a trailing comma, are skipped; any other
                // non-number throws and ends in the fallback.
                String[] parts = raw.split(",");
                for (String part : parts) {
                    if (!TextUtils.isEmpty(part.trim())) {
                        ids.add(Integer.parseInt(part.trim()));
                    }
                }
            }

            List<String> names = new ArrayList<>();
            for (Integer id : ids) {
                String name = getGenreNameById(id);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }

            if (names.isEmpty()) {
                return fallbackMediaTypeText();
            }

            int max = Math.min(names.size(), 3);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < max; i++) {
                if (i > 0) builder.append(" · ");
                builder.append(names.get(i));
            }
            return builder.toString();
        } catch (Exception ignored) {
        }
        return fallbackMediaTypeText();
    }

    /**
     * Returns a label only for exact "movie" or "tv" media types, compared case-sensitively;
     * anything else gives an empty string.
     */
    private String fallbackMediaTypeText() {
        if (mMediaResult == null) return "";
        if ("movie".equals(mMediaResult.getMediaType())) return "电影";
        if ("tv".equals(mMediaResult.getMediaType())) return "电视剧";
        return "";
    }

    /**
     * A fixed table from id to label. Unlisted ids give an empty string, which getGenresText
     * drops; a duplicated id yields its label twice.
     */
    private String getGenreNameById(int id) {
        switch (id) {
            case 28:
                return "动作";
            case 12:
                return "冒险";
            case 16:
                return "动画";
            case 35:
                return "喜剧";
            case 80:
                return "犯罪";
            case 99:
                return "纪录片";
            case 18:
                return "剧情";
            case 10751:
                return "家庭";
            case 14:
                return "奇幻";
            case 36:
                return "历史";
            case 27:
                return "恐怖";
            case 10402:
                return "音乐";
            case 9648:
                return "悬疑";
            case 10749:
                return "爱情";
            case 878:
                return "科幻";
            case 10770:
                return "电视电影";
            case 53:
                return "惊悚";
            case 10752:
                return "战争";
            case 37:
                return "西部";
            case 10759:
                return "动作冒险";
            case 10762:
                return "儿童";
            case 10763:
                return "新闻";
            case 10764:
                return "真人秀";
            case 10765:
                return "科幻奇幻";
            case 10766:
                return "肥皂剧";
            case 10767:
                return "脱口秀";
            case 10768:
                return "战争政治";
            default:
                return "";
        }
    }

    /**
     * For "tv" records with a non-empty passed name, that name wins. Otherwise the record title is
     * used, or the record name when the title is empty.
     */
    private String getMediaTitle() {
        if ("tv".equalsIgnoreCase(mMediaResult.getMediaType()) && !TextUtils.isEmpty(mMediaName)) {
            return mMediaName;
        }
        String title = mMediaResult.getTitle();
        return TextUtils.isEmpty(title) ? mMediaResult.getName() : title;
    }

    /**
     * Falls back to the first air date when the release date is empty; the result may still be
     * null or empty, which setupMediaInfo tolerates.
     */
    private String getReleaseDate() {
        String release = mMediaResult.getReleaseDate();
        return TextUtils.isEmpty(release) ? mMediaResult.getFirstAirDate() : release;
    }

    // 加载新布局 video_info_item 添加视频信息项
    private void addVideoInfoItem(String infoName, String infoValue, LinearLayout parentLayout) {
        // Inflated with a null root, so the row's layout params are supplied explicitly when it is
        // added.
        LinearLayout infoItem = (LinearLayout) getLayoutInflater().inflate(R.layout.video_info_item, null);
        TextView tvInfoName = infoItem.findViewById(R.id.info_name);
        TextView tvInfoValue = infoItem.findViewById(R.id.info_value);

        tvInfoName.setText(infoName);
        tvInfoValue.setText(infoValue);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_3);
        parentLayout.addView(infoItem, lp);
    }

    // 根据文件大小和时长估算比特率，格式为 "xxx kbps" 或 "xxx Mbps"，过小时返回 null
    public static String buildBitRateInfo(long fileSize, long duration) {
        // Bits per second equal fileSize*8 divided by duration/1000, and that division by 1000 is
        // an integer one, so a duration of 1999 counts as 1. Duration must exceed 1000. Example:
        // 1,000,000,000 bytes over a duration of 3,600,000 gives 8e9/3600 ≈ 2,222,222, which is at
        // least 1024*1024, so 2,222,222/1,048,576 ≈ 2.119 prints as "2.12Mbps". Results under 1024
        // return null.
        String infoStr;
        if (fileSize > 0 && duration > 1000) {
            float bitRate = (fileSize * 8L) / ((duration / 1000) * 1.0f);

            DecimalFormat decimal = new DecimalFormat("0.00");
            if (bitRate < 1024) {
                return null;
            } else if (bitRate < 1024 * 1024) {
                infoStr = decimal.format(bitRate / 1024) + "kbps";
            } else {
                infoStr = decimal.format(bitRate / (1024 * 1024)) + "Mbps";
            }
            return infoStr;
        } else {
            return null;
        }
    }

    // 在分辨率后的帧率数值与其后的字母之间补上分隔空格
    public static String rebuildVideoInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                // The two-space check must run before the single-space one, because ".*" lets a
                // two-space string also match the second pattern. The outer match guarantees
                // letterPart is non-empty before replace() runs. Example: "1920x1080  23.976fps"
                // becomes "1920x1080  23.976  fps".
                if (Pattern.matches(".*\\d*[x]\\d*[ ]{2}\\d*[.]\\d*[A-Za-z].*", info)) {
                    String letterPart = match("[A-Za-z].*", match("\\d{0,}[.]\\d{0,}[A-Za-z].*", info));
                    // replace() swaps every occurrence of letterPart in info, not only the one
                    // after the number.
                    return info.replace(letterPart, "  " + letterPart);
                } else if (Pattern.matches(".*\\d*[x]\\d*[ ]\\d*[.]\\d*[A-Za-z].*", info)) {
                    String letterPart = match("[A-Za-z].*", match("\\d{0,}[.]\\d{0,}[A-Za-z].*", info));
                    return info.replace(letterPart, " " + letterPart);
                } else {
                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Returns the first substring found anywhere in source, not a whole-string match, or an empty
     * string when nothing is found.
     */
    private static String match(String regex, String source) {
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(source);
        if (mat.find()) {
            return mat.group();
        }
        return "";
    }

    // 对以两个空格分隔的三段视频信息，清除无效值并格式化帧率
    private String formatVideoInfo(String info) {
        // Rewrites only text that splits on two spaces into exactly three parts whose middle part
        // has a dot. For example, "1920x1080,23.976,H264" becomes "1920x1080  23.976  H264" in the
        // caller. rebuildVideoInfo leaves it unchanged because no letter follows the digits. This
        // method then returns "1920x1080  23.98FPS  H264". Anything else is returned as given.
        if (!TextUtils.isEmpty(info)) {
            String[] valuesInfo = info.split("  ");
            if (valuesInfo.length == 3 && !TextUtils.isEmpty(valuesInfo[1]) && valuesInfo[1].contains(".")) {
                String strRevise = formatValueInfo(valuesInfo[0])
                        + "  " + rebuildFpsInfo(formatValueInfo(valuesInfo[1]))
                        + "  " + valuesInfo[2];
                return strRevise.trim();
            }
        }
        return info;
    }

    /**
     * A value containing null, NULL, N/A or n/a becomes empty. An empty middle part then stays
     * empty through rebuildFpsInfo, leaving four spaces between the outer parts.
     */
    private String formatValueInfo(String value) {
        if (!TextUtils.isEmpty(value)
                && (value.contains("null") || value.contains("NULL") || value.contains("N/A") || value.contains("n/a"))) {
            value = "";
        }
        return value;
    }

    /**
     * Parses the text as a float and prints two decimals plus FPS in the default locale; text that
     * is not a number, including null, is returned unchanged.
     */
    public static String rebuildFpsInfo(String info) {
        try {
            info = String.format("%.2f", Float.parseFloat(info)) + "FPS";
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Prefers the SubtitleExchange result when it is non-empty, differs from the code ignoring
     * case, and is longer than two characters, so an echo of the code is not taken as a name.
     * Otherwise common codes such as zh, yue, en, ja and ko map to fixed labels. Any other code
     * returns the exchange result if that is non-empty, or the original code otherwise.
     */
    private String getDisplayLanguage(String originalLanguage) {
        if (TextUtils.isEmpty(originalLanguage)) return "";

        String name = SubtitleExchange.getInstance(context).exchange(originalLanguage);

        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name.toLowerCase(), originalLanguage.toLowerCase()) && name.length() > 2) {
            return name;
        }

        // Lower-casing makes "ZH-CN" and "zh-cn" reach the same case.
        String code = originalLanguage.toLowerCase();
        switch (code) {
            case "zh":
            case "zh-cn":
            case "cn":
            case "zho":
            case "cmn":
            case "chi":
            case "zh_cn":
                return "国语";

            case "yue":
            case "zh-hk":
            case "zh_hk":
                return "粤语";

            case "en":
            case "eng":
                return "英语";

            case "ja":
            case "jpn":
                return "日语";

            case "ko":
            case "kor":
                return "韩语";

            default:
                if (!TextUtils.isEmpty(name)) return name;
                return originalLanguage;
        }
    }

    /**
     * Does nothing if the dialog has no window. Otherwise it sets the size, centred gravity and
     * zero offsets in the attributes, then calls setLayout with the same size.
     */
    private void applyHalfScreenWindowSize(int w, int h) {
        if (getWindow() == null) return;

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = w;
        wlp.height = h;
        wlp.gravity = Gravity.CENTER;
        wlp.x = 0;
        wlp.y = 0;
        getWindow().setAttributes(wlp);
        getWindow().setLayout(w, h);
    }
}
