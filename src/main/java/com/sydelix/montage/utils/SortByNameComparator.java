/*
 * Orders FileInfo entries by name, putting directories before everything else. Names are split
 * into digit and non-digit runs so that numbers compare by value. compare tries sortStringNew
 * first and falls back to sortStringOld if that throws. When the two arguments are not both
 * FileInfo, both are compared as empty names. The collator is per instance and is used only by the
 * fallback.
 */
package com.sydelix.montage.utils;

import com.sydelix.nativeplayer.filesystem.FileInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class SortByNameComparator implements Comparator {
    Collator collator = Collator.getInstance(Locale.CHINA);
    @Override
    public int compare(Object o1, Object o2) {
        // A null on either side returns 1, whichever argument it is.
        if (o1 == null || o2 == null) return 1;
        try {
            String s1 = "";
            String s2 = "";
            boolean isSystem1 = false;
            boolean isSystem2 = false;
            if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
                s1 = ((FileInfo) o1).name;
                s2 = ((FileInfo) o2).name;
                // fileType 7 排在前面
                isSystem1 = ((FileInfo) o1).fileType == FileInfo.FILE_TYPE_DIR;
                isSystem2 = ((FileInfo) o2).fileType == FileInfo.FILE_TYPE_DIR;
            }
            // Exactly one directory decides the order, so a directory always precedes a file, e.g.
            // -1 when only o1 is a directory.
            if(isSystem1 && (!isSystem2)){
                return -1;
            }else if((!isSystem1) && isSystem2){
                return 1;
            }

            try {
                // Parsing a digit run longer than int range, e.g. "clip99999999999", throws
                // NumberFormatException, and the old comparison is used instead.
                return sortStringNew(s1,s2);
            } catch (Exception e) {
                e.printStackTrace();
                return sortStringOld(s1,s2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private int extractLeadingNumber(String str) {
        int i = 0;
        // Counts leading digits only, e.g. "12ab" gives 12, while "ab12" and an int overflow give
        // 0.
        while (i < str.length() && Character.isDigit(str.charAt(i))) {
            i++;
        }
        if (i > 0) {
            try {
                return Integer.parseInt(str.substring(0, i));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    int sortStringOld(String str1, String str2) {
        // If either name has no digits, the names are compared with the CHINA-locale collator.
        if (extractInt(str1) == 0 || extractInt(str2) == 0) {
            return collator.compare(str1, str2);
        } else {
            // extractInt joins every digit in the name, so "v1.10" becomes 110 and "v1.9" becomes
            // 19.
            return extractInt(str1) - extractInt(str2);
        }
    }

    /**
     * java 排序简单规则，类似windows的文件夹排序，即: abc2<abc10
     */
    public static int sortStringNew(String str1, String str2) {
        // 使用正则表达式或开源方法，将字符串中的数字以及非数字进行拆分，放到数组里面
        String[] nums1 = str1.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        String[] nums2 = str2.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

        // 循环依次比较每个数组元素
        for (int i = 0; i < Math.min(nums1.length, nums2.length); i++) {
            // 如果是数字，采取数字方法进行比较
            if (isNumeric(nums1[i]) && isNumeric(nums2[i])) {
                int num1 = Integer.parseInt(nums1[i]);
                int num2 = Integer.parseInt(nums2[i]);
                if (num1 != num2) {
                    return num1 - num2;
                }
            }
            // 如果是非数字，采取字符比较
            else {
                // Non-digit runs, or a digit run against a letter run, compare by UTF-16 code
                // unit, not by the collator.
                int charComparison = nums1[i].compareTo(nums2[i]);
                if (charComparison != 0) {
                    return charComparison;
                }
            }
        }
        // 如果两个数组前面都相同，那么数组长度更长说明数字字符串也更大
        return nums1.length - nums2.length;
    }

    // 判断字符串是否为数字
    private static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    //是否包含中文
    public static boolean isChinese(String content) {
        if (content == null) {
            return false;
        }
        // True when any character in U+4E00–U+9FBF appears in the trimmed text.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
        Matcher matcher = pattern.matcher(content.trim());
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 将字符串中的数字提取出来
     */
    int extractInt(String str) {
        try {
            // All non-digits are stripped. A digit string too long for int makes parseInt throw,
            // and the catch returns 0.
            String num = str.replaceAll("\\D", "");
            // 字符串中有数字，返回出来
            if (!num.isEmpty()) {
                return Integer.parseInt(num);
            }
            // 字符串中没有数字，返回0
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
