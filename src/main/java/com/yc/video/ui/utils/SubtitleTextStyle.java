/*
 * Turns subtitle text carrying the five-character markers {\i1}…{\i0} and {\b1}…{\b0} into a
 * SpannableString with italic and bold spans. getStyledText runs applyStyle once per marker kind,
 * italic first, over one shared list of StyleRange objects. Each pass strips its pairs, appends
 * one range per pair and shifts the ranges already listed, so all ranges index the final text.
 * filterTags works separately: it removes other five-character brace tokens and keeps these four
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

public class SubtitleTextStyle {
    private static final String TAG = "effect";
    private static final int TYPE_ITALIC = 1; // 倾斜
    private static final int TYPE_BOLD = 2; // 粗体


    /**
     * Gives null for a line without a complete marker pair, and also for a null line, because the
     * NullPointerException from contains is caught below; callers need their own plain-text
     * fallback.
     */
    public static SpannableString getStyledText(String strTimedText) {
        try {
            Log.i(TAG, "strTimedText:" + strTimedText);
            // Each italic run thereby ends in an added space, which falls inside its italic span
            // because the content reaches up to the closing marker.
            if (strTimedText.contains("{\\i0}")) {
                strTimedText = strTimedText.replace("{\\i0}", " {\\i0}");
            }
            String text = strTimedText;

            List<StyleRange> styleRanges = new ArrayList<>();
            text = applyStyle(text, "{\\i1}", "{\\i0}", TYPE_ITALIC, styleRanges);
            // Bold pairs are found in text that already has its italic pairs removed. Removing a
            // pair moves the ranges recorded before it, so all offsets are of the final text.
            text = applyStyle(text, "{\\b1}", "{\\b0}", TYPE_BOLD, styleRanges);

            SpannableString spannable = new SpannableString(text);

            if (styleRanges.size() == 0) return null;

            for (StyleRange styleRange : styleRanges) {
                StyleSpan span = new StyleSpan(Typeface.NORMAL);

                if (styleRange.style == TYPE_ITALIC) {
                    span = new StyleSpan(Typeface.ITALIC);
                } else if (styleRange.style == TYPE_BOLD) {
                    span = new StyleSpan(Typeface.BOLD);
                }
                // setSpan throws IndexOutOfBoundsException for a range outside the text; catching
                // it here skips only that range and still applies the rest.
                try {
                    spannable.setSpan(span, styleRange.start, styleRange.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Log.i(TAG,"setSpan:" + styleRange.style + " " + spannable.toString().substring(styleRange.start, styleRange.end) + " " + styleRange.start + " end:" + styleRange.end);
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
     * Strips startTag/endTag pairs left to right and returns the text without them. After each
     * pair the search restarts at contentEnd, just past the styled run in the stripped text. An
     * opening marker with no closing marker after it ends the pass, which leaves that marker and
     * any later pairs in the text.
     */
    private static String applyStyle(String text, String startTag, String endTag, int type, List<StyleRange> styleRanges) {
        int startTagLength = startTag.length();
        String strippedText = text;
        String updatedString;

        try {
            int start = 0;
            while (true) {

                if (start >= text.length()) {
                    return text;
                } else {
                    Log.i(TAG, "input:" + text);
                }

                int openingTagIndex = text.indexOf(startTag, start);
                if (openingTagIndex == -1) return text;//没有包含标签，原样返回

                int closingTagIndex = text.indexOf(endTag, openingTagIndex + startTagLength);
                if (closingTagIndex == -1) return text;//开始标签后没找到结束标签，原样返回

                // Example with 5-char tags: in "a{\i1}bc{\i0}d" the tags are at 1 and 8, so
                // contentEnd is 3 and "bc" spans 1..3 of "abcd".
                int contentEnd = closingTagIndex - startTagLength;
                String styledText = text.substring(openingTagIndex, contentEnd);
                Log.i(TAG, "styledText:" + styledText + " start:" + openingTagIndex + " end:" + contentEnd + " taglen:" + startTagLength);

                //去掉标签，保留其他内容
                updatedString = text.substring(0, openingTagIndex) + text.substring(openingTagIndex + startTagLength, closingTagIndex) + text.substring(closingTagIndex + endTag.length());
                Log.i(TAG, "updatedString:" + updatedString + " spantext:" + updatedString.substring(openingTagIndex, contentEnd));

                // 样式范围基于去掉标签后的字符串
                strippedText = updatedString;
                // The ranges recorded before this pair move left past its removed tags, so each
                // range keeps to the final text.
                for (StyleRange range : styleRanges) {
                    // Example: in "{\b1}a{\b0}bc" an italic range 11..13 lies past both markers
                    // (at 0 and 6), so it loses 5 + 5 and becomes 1..3, which is "bc" of "abc".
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
        return strippedText;
    }

    // 样式范围类
    private static class StyleRange {
        /**
         * start is inclusive and end exclusive, as handed to setSpan; applyStyle rewrites both as
         * later markers are removed.
         */
        int start;
        int end;
        int style;

        StyleRange(int start, int end, int style) {
            this.start = start;
            this.end = end;
            this.style = style;
        }
    }


    public static String filterTags(String text) {
        StringBuilder result = new StringBuilder();

        int len = text.length();

        for (int index = 0; index < len; index++) {
            char item = text.charAt(index);
            if ('{' == item) {
                if (index + 4 < len) {//直接假设标签为5个字符，如 {\i1}
                    if ('}' == text.charAt(index + 4)) {
                        String strTag = text.substring(index, index + 5);
                        if (isKeepTag(strTag)) {
                            result.append(strTag);
                        }

                        // Together with the loop's own increment, this skips all five marker
                        // characters.
                        index += 4;
                        continue;
                    }
                }
            }

            result.append(item);
        }

        return result.toString();
    }


    private static boolean isKeepTag(String strTag) {
        if ("{\\i1}".equals(strTag) || "{\\i0}".equals(strTag) || "{\\b1}".equals(strTag) || "{\\b0}".equals(strTag)) {

            return true;
        }
        return false;
    }


}
