/*
 * Orders PaiSubtitle tracks so tracks with a Chinese language code come first, ranked by the index
 * of the first code their language matches. Tracks with no match compare equal to one another. The
 * raw Comparator casts both arguments to PaiSubtitle.
 */
package com.yc.kernel.impl.media.subtitle;

import android.text.TextUtils;

import java.util.Comparator;

public class SortByLanguageComparator implements Comparator {
    private String[] chineseLanguage = {
            "chinese", "chs", "chi", "zho", "mandarin", "cht", "yuechs", "yuecht", "zh"
    };

    @Override
    public int compare(Object o1, Object o2) {
        // A null on either side returns 1.
        if (o1 == null || o2 == null) {
            return 1;
        }
        String lan1 = ((PaiSubtitle) o1).getLanguage();
        String lan2 = ((PaiSubtitle) o2).getLanguage();
        int index1 = getLanguageIndex(lan1);
        int index2 = getLanguageIndex(lan2);
        if (index1 >= 0 && index2 < 0) {
            return -1;
        } else if (index1 < 0 && index2 >= 0) {
            return 1;
        } else if (index1 < 0 && index2 < 0) {
            return 0;
        } else if (index1 < index2) {
            return -1;
        } else {
            // Two tracks of the same Chinese code compare equal too.
            return index1 == index2 ? 0 : 1;
        }
    }

    private int getLanguageIndex(String lan) {
        int index = -1;
        if (!TextUtils.isEmpty(lan)) {
            for (int i = 0; i < chineseLanguage.length; i++) {
                String value = chineseLanguage[i];
                // The first entry that matches wins, and contains is case-sensitive; e.g. "yuechs"
                // contains "chs" and gets index 1, not 6.
                if (lan.equalsIgnoreCase(value) || lan.contains(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

}
