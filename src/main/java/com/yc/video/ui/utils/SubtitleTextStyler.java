/*
 * Converts subtitle lines marked with {\i1}…{\i0} and {\b1}…{\b0} into a SpannableString whose
 * marked runs are italic or bold, with the markers removed. getStyledText calls applyStyle for
 * italic and then for bold, passing the same mutable list of StyleRange objects both times.
 * applyStyle removes each pair it finds, records the run's offsets and moves earlier offsets left
 * past the removed characters. Afterwards one StyleSpan per range is set on the stripped text.
 * filterTags is a separate pass that discards five-character brace tokens other than these
 * markers.
 */
package com.yc.video.ui.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕样式处理工具类
 */
public class SubtitleTextStyler {
    private static final String TAG = "effect";
    private static final int TYPE_ITALIC = 1; // 倾斜
    private static final int TYPE_BOLD = 2; // 粗体


    /**
     * 获取样式化后的字幕文本
     *
     * @param strTimedText 带有样式标记的原始字幕文本
     * @return 样式化后的SpannableString，若没有样式或处理出错则返回null
     */
    public static SpannableString getStyledText(String strTimedText) {
        // A null strTimedText fails at contains, and the outer handler catches that, so it also
        // ends in null.
        try {
            Log.i(TAG, "strTimedText:" + strTimedText);

            // 处理字符串中的样式标记
            if (strTimedText.contains("{\\i0}")) {
                // The added space lands just before the closing marker, so it becomes the last
                // character of the italic run and is styled with it.
                strTimedText = strTimedText.replace("{\\i0}", " {\\i0}");
            }
            // Italic pairs are stripped first, and bold pairs are then searched in the result.
            // Removing a pair moves the ranges recorded before it, so all offsets are of the final
            // text.
            String text = strTimedText;

            // 存储样式范围
            List<StyleRange> styleRanges = new ArrayList<>();
            // 应用斜体样式
            text = applyStyle(text, "{\\i1}", "{\\i0}", TYPE_ITALIC, styleRanges);
            // 应用粗体样式
            text = applyStyle(text, "{\\b1}", "{\\b0}", TYPE_BOLD, styleRanges);

            // 创建SpannableString用于设置文本样式
            SpannableString spannable = new SpannableString(text);

            // Checked only after the SpannableString is built; when no pair was found, that object
            // is discarded.
            if (styleRanges.size() == 0) return null;

            // 遍历所有样式范围并应用相应的样式
            for (StyleRange styleRange : styleRanges) {
                // NORMAL would stay only for a style other than TYPE_ITALIC or TYPE_BOLD;
                // applyStyle is only called with those two here.
                StyleSpan span = new StyleSpan(Typeface.NORMAL);

                // 根据样式类型设置StyleSpan
                if (styleRange.style == TYPE_ITALIC) {
                    span = new StyleSpan(Typeface.ITALIC);
                } else if (styleRange.style == TYPE_BOLD) {
                    span = new StyleSpan(Typeface.BOLD);
                }

                // An out-of-bounds range makes setSpan throw; the catch drops just that span, and
                // the loop goes on with the others.
                try {
                    // 应用样式到文本范围
                    spannable.setSpan(span, styleRange.start, styleRange.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Log.i(TAG, "setSpan:" + styleRange.style + " " + spannable.toString().substring(styleRange.start, styleRange.end) + " " + styleRange.start + " end:" + styleRange.end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 应用样式标记到文本中，并记录样式范围
     *
     * @param text 原始文本
     * @param startTag 样式起始标记
     * @param endTag 样式结束标记
     * @param type 样式类型
     * @param styleRanges 用于存储样式范围的列表
     * @return 处理后的文本
     */
    private static String applyStyle(String text, String startTag, String endTag, int type, List<StyleRange> styleRanges) {
        int startTagLength = startTag.length();
        String strippedText = text;
        String updatedString;

        try {
            // After each pair, start becomes contentEnd in the stripped text, so within one pass a
            // new pair is only searched for after the previous run.
            int start = 0;
            while (true) {
                // 检查是否已到达文本末尾
                if (start >= text.length()) {
                    // Also reached when a styled run ends exactly at the end of the stripped text,
                    // or when the input is empty.
                    return text;
                } else {
                    Log.i(TAG, "input:" + text);
                }

                // 查找起始标记
                int openingTagIndex = text.indexOf(startTag, start);
                if (openingTagIndex == -1) return text; // 没有找到标记，返回原文本

                // 查找结束标记
                int closingTagIndex = text.indexOf(endTag, openingTagIndex + startTagLength);
                // The unmatched opening marker and any pairs after it stay in the returned text.
                if (closingTagIndex == -1) return text; // 没找到结束标记，返回原文本

                // Example: in "x{\b1}yz{\b0}" the markers sit at 1 and 8; removing the
                // five-character opening marker moves the closing one to 3, so "yz" spans 1..3 of
                // "xyz".
                int contentEnd = closingTagIndex - startTagLength;
                // Taken from the text that still holds its markers, and used only for the log
                // line.
                String styledText = text.substring(openingTagIndex, contentEnd);
                Log.i(TAG, "styledText:" + styledText + " start:" + openingTagIndex + " end:" + contentEnd + " taglen:" + startTagLength);

                // 移除样式标记，保留文本内容
                updatedString = text.substring(0, openingTagIndex) + text.substring(openingTagIndex + startTagLength, closingTagIndex) + text.substring(closingTagIndex + endTag.length());
                Log.i(TAG, "updatedString:" + updatedString + " spantext:" + updatedString.substring(openingTagIndex, contentEnd));

                // 记录样式范围（基于移除标记后的字符串），继续处理后续标记
                strippedText = updatedString;
                // The ranges recorded before this pair move left past its removed tags, so each
                // range keeps to the final text.
                for (StyleRange range : styleRanges) {
                    // A range ending exactly at openingTagIndex is not shifted, since text before
                    // the marker keeps its place: italic 0..2 in "ab{\b1}cd{\b0}" stays 0..2.
                    range.start -= (range.start > openingTagIndex ? startTagLength : 0) + (range.start > closingTagIndex ? endTag.length() : 0);
                    range.end -= (range.end > openingTagIndex ? startTagLength : 0) + (range.end > closingTagIndex ? endTag.length() : 0);
                }
                styleRanges.add(new StyleRange(openingTagIndex, contentEnd, type));
                text = strippedText;
                start = contentEnd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; it holds the text after the last completed removal.
        return strippedText;
    }

    // 样式范围类
    private static class StyleRange {
        /**
         * start is inclusive and end exclusive, matching setSpan; applyStyle adjusts both while
         * markers are still being removed.
         */
        int start;
        int end;
        int style;

        /**
         * 构造函数
         *
         * @param start 样式开始位置
         * @param end 样式结束位置
         * @param style 样式类型
         */
        StyleRange(int start, int end, int style) {
            this.start = start;
            this.end = end;
            this.style = style;
        }
    }

    /**
     * 过滤文本中的样式标记，仅保留支持的样式标记
     *
     * @param text 原始文本
     * @return 过滤后的文本
     */
    public static String filterTags(String text) {
        StringBuilder result = new StringBuilder();

        int len = text.length();

        for (int index = 0; index < len; index++) {
            char item = text.charAt(index);
            if ('{' == item) {
                // Only a '}' exactly four characters after the '{' makes a token; a brace token of
                // another length such as "{\an8}", or a '{' too close to the end, is copied as
                // plain text.
                if (index + 4 < len) {
                    if ('}' == text.charAt(index + 4)) {
                        String strTag = text.substring(index, index + 5);
                        if (isKeepTag(strTag)) {
                            result.append(strTag);
                        }

                        // The loop's own increment adds the fifth character, so the whole token is
                        // skipped.
                        index += 4;
                        continue;
                    }
                }
            }

            result.append(item);
        }

        return result.toString();
    }

    /**
     * 判断标记是否为支持的样式标记
     *
     * @param strTag 标记字符串
     * @return 如果是支持的样式标记则返回true，否则返回false
     */
    private static boolean isKeepTag(String strTag) {
        // The match is exact and case-sensitive, so a token like "{\I1}" is dropped by filterTags.
        if ("{\\i1}".equals(strTag) || "{\\i0}".equals(strTag) || "{\\b1}".equals(strTag) || "{\\b0}".equals(strTag)) {
            return true;
        }
        return false;
    }
}
