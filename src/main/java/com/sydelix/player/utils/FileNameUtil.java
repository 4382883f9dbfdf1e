/*
 * Static helpers that decide which file and folder names to skip, split a name or path into base
 * name and dot suffix, spot season and episode markers, and drop extras or subtitle folders from
 * directory listings. Video detection takes the text from the last dot, lowercases it and looks it
 * up in MediaType's suffix list. The array filters rebuild their arrays through
 * removeItemFromArray, while the FileInfo list filter edits a copy of its list. The methods keep
 * no state, and most catch exceptions, print them and fall back to a default result.
 */
package com.sydelix.player.utils;

import android.text.TextUtils;

import com.sydelix.nativeplayer.filesystem.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import me.goldze.mvvmhabit.utils.KLog;

public class FileNameUtil {

    /**
     * 判断文件名称是否可用
     * @param fileName
     * @return
     */
    public static boolean isFileNameUsable(String fileName) {
        // Returns false for an empty name, a name starting with a dot, or certain system and app
        // folders. DCIM and BDMV must match exactly, including case. WeChat and LOST.DIR match in
        // any case. RECYCLE.BIN or trailer. anywhere in the name rejects it, case-sensitively, so
        // movie.trailer.mkv is rejected but Trailer.mkv is kept.
        try {
            if(TextUtils.isEmpty(fileName)) {
                return false;
            }

            if(fileName.startsWith(".")) {
                return false;
            }

            if("DCIM".equals(fileName)) {
                return false;
            }

            if("BDMV".equals(fileName)) {
                return false;
            }

            if(fileName.contains("RECYCLE.BIN")) {
                return false;
            }
            if(fileName.equalsIgnoreCase("WeChat")) {
                return false;
            }
            if(fileName.equalsIgnoreCase("LOST.DIR")) {
                return false;
            }

            if(fileName.contains("trailer.")) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 判断文件名称是否可用
     * @param fileName
     * @return
     */
    public static boolean isFileNameIgnore(String fileName) {
        // True means keep the name and false means it names an extras-style folder such as
        // trailers or behind the scenes. An empty name stays true, each check below can only set
        // false, and subs and deleted scenes are not in this list, unlike removeExtraFolders.
        boolean isUseful = true;
        try {

            if(TextUtils.isEmpty(fileName)) {
                return isUseful;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("extras")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("shorts")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("scenes")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("featurettes")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("behind the scenes")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("interviews")) {
                isUseful = false;
            }

            if(fileName.toLowerCase().equalsIgnoreCase("trailers")) {
                isUseful = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only rejected names are logged, with their original spelling.
        if(!isUseful) {
            KLog.i("FileNameUtils", "isFileNameIgnore false, fileName:" + fileName);
        }

        return isUseful;
    }

    public static boolean isVideo(File file) {
        // A null File is never treated as a video.
        if(file != null) {
            return isVideo(file.getName());
        }
        return false;
    }

    public static boolean isVideo(String fileName) {
        try {
            // A name with no dot has no suffix, so it cannot be a video.
            if(TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                return false;
            }
            // Takes everything from the last dot, dot included, and lowercases it because
            // MediaType holds lower-case suffixes: Clip.Part2.MKV gives .MKV, then .mkv, which is
            // in the video list. A trailing dot yields just the dot, which matches nothing.
            final String fileNameEndSuffix = fileName.substring(fileName.lastIndexOf("."));
            if(!TextUtils.isEmpty(fileNameEndSuffix)) {
                return MediaType.isVideo(fileNameEndSuffix.toLowerCase());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 返回文件名称的后缀名带点
     * @param fileName
     * @return
     */
    public static String getFileEndSuffix(String fileName) {
        try {
            // With no dot, or an empty name, the input comes back unchanged rather than an empty
            // string: readme returns readme, while a.b.mp4 returns .mp4.
            if(TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                return fileName;
            }
            final String fileNameEndSuffix = fileName.substring(fileName.lastIndexOf("."));
            if(!TextUtils.isEmpty(fileNameEndSuffix)) {
                return fileNameEndSuffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 返回去掉后缀名的文件名称
     * @param fileName
     * @return
     */
    public static String getFileNameWithOutEndSuffix(String fileName) {
        try {
            if(TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                return fileName;
            }
            // Only the last suffix is cut, so a.b.mp4 gives a.b; a name like .nomedia would leave
            // an empty base, so the check below returns the full name instead.
            final String fileNameWithOutEndSuffix = fileName.substring(0, fileName.lastIndexOf("."));
            if(!TextUtils.isEmpty(fileNameWithOutEndSuffix)) {
                return fileNameWithOutEndSuffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 返回文件名，needEndSuffix 为 false 时去掉后缀名
     * @param filePath
     * @return
     */
    public static String getFileNameByPath(String filePath, boolean needEndSuffix){
        String fileName = filePath;
        try {
            if(TextUtils.isEmpty(fileName)) {
                return filePath;
            }
            // lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole string:
            // /movies/Film.mkv gives Film.mkv, and Film.mkv stays Film.mkv.
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            //不需要后缀名时去掉后缀名
            if(!needEndSuffix && fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }

            // A path ending in a slash, or a last segment such as .mkv with its suffix stripped,
            // leaves nothing, so the original path is returned instead.
            if(TextUtils.isEmpty(fileName)) {
                return filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 返回目录名称
     * @param dirPath
     * @return
     */
    public static String getDirNameByPath(String dirPath){
        KLog.i("FileNameUtil", "getDirNameByPath dirPath:" + dirPath);
        if(!TextUtils.isEmpty(dirPath)) {
            // There is no fallback here: /a/b/ yields an empty name, and an empty or null path
            // yields null.
            String name = dirPath.substring(dirPath.lastIndexOf("/") + 1);
            KLog.w("FileNameUtil", "getDirNameByPath return:" + name);
            return name;
        }
        return null;
    }

    public static boolean isNumeric(String text){
        try {
            // The pattern allows zero digits, so an empty string counts as numeric, while signs,
            // decimal points and spaces fail; a null text makes the matcher throw, which ends in
            // false.
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(text).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isContainsSeasonString(String seasonFolderName) {
        boolean isSeasonResult = false;
        try {
            if(TextUtils.isEmpty(seasonFolderName)) {
                return isSeasonResult;
            }
            // Checks run in order and stop at the first match. With matches(), the alternation
            // splits the whole pattern in two: a name ending in S, digits and E, or a name
            // starting with D and digits.
            isSeasonResult =  Pattern.matches(".*[sS]\\d{1,4}[eE]|[dD]\\d{1,4}.*", seasonFolderName);
            if(!isSeasonResult) {
                // Season words such as Season 2 or season02, with at most one space; only the
                // first letter may vary in case, so SEASON 2 fails here.
                isSeasonResult =  Pattern.matches(".*[sS]eason[ ]?\\d{1,4}.*", seasonFolderName);
            }
            if(!isSeasonResult) {
                // Any s directly followed by a digit, after lowercasing and deleting every dts so
                // audio tags do not count: Film.DTS5.1 becomes film.5.1 and fails, while Show.S02
                // becomes show.s02 and matches.
                isSeasonResult =  Pattern.matches(".*[sS]\\d{1,4}.*", seasonFolderName.toLowerCase().replace("dts", ""));
            }
            if(!isSeasonResult) {
                // Catches episode-only names such as Show E05.
                isSeasonResult =  Pattern.matches(".*[eE]\\d{1,4}.*", seasonFolderName);
            }
            if(!isSeasonResult) {
                // Chinese season form: 第, then one to four CJK ideographs, Latin letters or
                // digits, then 季.
                isSeasonResult =  Pattern.matches(".*第[\u4e00-\u9fa5A-Za-z0-9]{1,4}季.*", seasonFolderName);
            }
        } catch (Exception e) {
            // A failure is logged, and whatever was found up to that point is returned.
            KLog.w("isSeasonString Exception:" + e);
        }

        return isSeasonResult;
    }


    public static File[] removeExtraFolders(File[] listFiles) {
        try {
            if(listFiles == null || listFiles.length <= 0) {
                return listFiles;
            }

            for(int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                if(file == null || TextUtils.isEmpty(file.getName())) {
                    continue;
                }

                // Case-insensitive match on the extras names, subs included. Only the first match
                // is removed before returning, so [extras, Film.mkv, trailers] becomes [Film.mkv,
                // trailers].
                if(file.getName().equalsIgnoreCase("subs") ||
                        file.getName().equalsIgnoreCase("extras") ||
                        file.getName().equalsIgnoreCase("shorts") ||
                        file.getName().equalsIgnoreCase("scenes") ||
                        file.getName().equalsIgnoreCase("featurettes") ||
                        file.getName().equalsIgnoreCase("behind the scenes") ||
                        file.getName().equalsIgnoreCase("deleted scenes") ||
                        file.getName().equalsIgnoreCase("interviews") ||
                        file.getName().equalsIgnoreCase("trailers")) {
                    return removeItemFromArray(listFiles, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listFiles;
    }

    public static List<FileInfo> removeExtraFolders(List<FileInfo> listFiles) {
        try {
            if(listFiles == null || listFiles.size() <= 0) {
                return listFiles;
            }

            // Removals go to a copy, so the caller's list is not changed. Walking from the end
            // means removing index i in the copy never shifts the lower indexes still to visit, so
            // every match is removed, unlike the array overload.
            List<FileInfo> newFiles = new ArrayList<>(listFiles);

            for(int i = listFiles.size() - 1; i >= 0; i--) {
                FileInfo file = listFiles.get(i);
                if(file == null || TextUtils.isEmpty(file.name)) {
                    continue;
                }

                if(file.name.equalsIgnoreCase("subs") ||
                        file.name.equalsIgnoreCase("extras") ||
                        file.name.equalsIgnoreCase("shorts") ||
                        file.name.equalsIgnoreCase("scenes") ||
                        file.name.equalsIgnoreCase("featurettes") ||
                        file.name.equalsIgnoreCase("behind the scenes") ||
                        file.name.equalsIgnoreCase("deleted scenes") ||
                        file.name.equalsIgnoreCase("interviews") ||
                        file.name.equalsIgnoreCase("trailers")) {
                    newFiles.remove(i);
                }
            }

            return newFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, and returns the untouched input.
        return listFiles;
    }


    public static File[] removeSubsFolder(File[] listFiles) {
        try {
            if(listFiles == null || listFiles.length <= 0) {
                return listFiles;
            }

            for(int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                if(file == null || TextUtils.isEmpty(file.getName())) {
                    continue;
                }

                // Exact, case-sensitive match, so Subs and SUBS stay, and only the first subs
                // entry is removed.
                if(file.getName().equals("subs")) {
                    return removeItemFromArray(listFiles, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listFiles;
    }


    public static String[] removeSubsFolder(String[] listFiles) {
        try {
            if(listFiles == null || listFiles.length <= 0) {
                return listFiles;
            }

            for(int i = 0; i < listFiles.length; i++) {

                if(TextUtils.isEmpty(listFiles[i])) {
                    continue;
                }

                // Matches full paths whose last segment is subs, so a bare subs with no slash is
                // kept; only the first match is removed.
                if(listFiles[i].endsWith("/subs")) {
                    return removeItemFromArray(listFiles, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listFiles;
    }

    public static <T> T[] removeItemFromArray(T[] array, int indexToRemove) {
        // An index outside the array returns the same array object. Callers in this file pass only
        // non-null, non-empty arrays, since array.length would throw on null.
        if (indexToRemove < 0 || indexToRemove >= array.length) {
            return array;
        }

        // copyOf keeps the runtime element type and the first length-1 items, then the two copies
        // close the gap. For [a,b,c,d] and index 1: copy a, then shift c and d into positions 1
        // and 2, giving [a,c,d].
        T[] newArray = Arrays.copyOf(array, array.length - 1);
        System.arraycopy(array, 0, newArray, 0, indexToRemove);
        System.arraycopy(array, indexToRemove + 1, newArray, indexToRemove, array.length - indexToRemove - 1);

        return newArray;
    }
}
