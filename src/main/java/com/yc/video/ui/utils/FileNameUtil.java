/*
 * Static helpers that turn media paths into display names and filter folder listings. Name checks
 * return booleans. Path helpers cut strings at the last '/' and '.'. The remove helpers drop
 * extras-style or subs folders from arrays or lists, and the array versions build their result
 * through removeItemFromArray. getFileNameByPath falls back to getNthFromEnd when the last segment
 * is a season-style folder. No state is kept, and most methods catch exceptions and return the
 * input or a default rather than throw.
 */
package com.yc.video.ui.utils;

import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.filesystem.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FileNameUtil {

    /**
     * Returns false for empty names, names starting with '.', two folder names compared with exact
     * case, names containing "RECYCLE.BIN" or "trailer." (so "movie.trailer.mkv" is rejected), and
     * two names compared ignoring case; any other name is usable.
     */
    public static boolean isFileNameUsable(String fileName){
        try {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            if (fileName.startsWith(".")) {
                return false;
            }
            if ("DCIM".equals(fileName)) {
                return false;
            }
            if ("BDMV".equals(fileName)) {
                return false;
            }
            if (fileName.contains("RECYCLE.BIN")) {
                return false;
            }
            if (fileName.equalsIgnoreCase("WeChat")) {
                return false;
            }
            if (fileName.equalsIgnoreCase("LOST.DIR")) {
                return false;
            }
            if (fileName.contains("trailer.")) {
                return false;
            }
            return true;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        // Reached only when a check throws, in which case the name is treated as usable.
        return true;
    }


    /**
     * Returns true when the name is kept, and false when it is empty or equals, ignoring case, one
     * of the extras-style folder names such as "extras" or "trailers". This list lacks "subs" and
     * "deleted scenes", which removeExtraFolders also drops.
     */
    public static boolean isFileNameIgnore(String fileName){
        boolean isKept = true;
        try {
            if (TextUtils.isEmpty(fileName)) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("extras")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("shorts")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("scenes")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("featurettes")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("behind the scenes")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("interviews")) {
                isKept = false;
            } else if (fileName.toLowerCase().equalsIgnoreCase("trailers")) {
                isKept = false;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }

        // Only rejected names are logged, one info line per rejection.
        if (!isKept){
            Alog.i("FileNameUtils","isFileNameIgnore false, fileName:"+fileName);
        }
        return isKept;
    }



    /**
     * 获取文件名的后缀表示
     * @param fileName
     * @return
     */
    public static String getFileEndSuffix(String fileName){
        // Keeps the dot: "movie.mkv" gives ".mkv" and "a.tar.gz" gives ".gz". Null, empty or
        // dotless names come back unchanged.
        try {
            if(!TextUtils.isEmpty(fileName) && fileName.contains(".")){
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                if(!TextUtils.isEmpty(suffix)){
                    fileName = suffix;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileName;
    }

    /**
     * 获取文件名 不带后缀
     * @param fileName
     * @return
     */
    public static String getFileNameWithOutEndSuffix(String fileName){
        // Cuts at the last dot, so "movie.mkv" gives "movie" and "a.b.c" gives "a.b". A name like
        // ".hidden" yields an empty base, so the original is returned instead.
        try {
            if(!TextUtils.isEmpty(fileName) && fileName.contains(".")){
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                if(!TextUtils.isEmpty(baseName)){
                    fileName = baseName;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileName;
    }

    /**
     * Takes the text after the last '/', or the whole string when there is none, since lastIndexOf
     * gives -1 and -1 + 1 is 0. With includeSuffix false, "/sd/Movies/film.mkv" gives "film". Only
     * dots in that last segment count, so "/sd/v.1/film" stays "film".
     */
    public static String getFileNameByPath(String filePath, boolean includeSuffix){
        String fileName = filePath;
        try {
            if(!TextUtils.isEmpty(filePath)){
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                if(!includeSuffix) {
                    if(fileName.contains(".")){
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                }

                // A trailing slash, as in "/sd/Movies/", leaves an empty segment, so the whole
                // path is returned.
                if(TextUtils.isEmpty(fileName)){
                    fileName = filePath;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileName;
    }

    /**
     * 根据文件路径获取文件名
     * @param filePath
     * @return
     */
    public static String getFileNameByPath(String filePath){
        // Unlike the two-argument overload, this one checks the file system and can step up past a
        // season-style folder. Null or empty input returns null.
        String fileName = filePath;
        Alog.d("FileNameUtil", "getFileNameByPath filePath:" + filePath);
        if(!TextUtils.isEmpty(filePath)){
            // The dot test covers the whole path, so a dot in any parent folder also enters this
            // branch; the index comparison below decides whether the dot is in the last segment.
            if(filePath.contains(".")){
                int firstIndex = filePath.lastIndexOf("/") + 1;
                int secondIndex = filePath.lastIndexOf(".");
                File file = new File(filePath);
                if(file.exists()){
                    // An existing directory keeps its whole last segment with dots, so a folder
                    // named "Show.S01" is not cut to "Show".
                    if(file.isDirectory()){
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    }else {
                        // For "/sd/Movies/film.mkv", firstIndex is 11 and secondIndex is 15, so
                        // the suffix is cut and "film" results. For "/sd/v.1/film", firstIndex 8
                        // lies past secondIndex 5, so "film" is kept whole.
                        if(firstIndex < secondIndex){
                            //最后一级名称含"."，去掉后缀
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                        }else {
                            //"."只出现在上级目录中
                            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        }
                    }
                }else{
                    // Paths that do not exist follow the same rule as existing files above.
                    if(firstIndex < secondIndex){
                        //最后一级名称含"."，去掉后缀
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    }else {
                        //"."只出现在上级目录中
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    }
                }
            }else{
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                //有可能取到无用的文件夹名;
                if(isUselessDir(fileName)){
                    // For "/sd/Show/Season 2" the last segment matches isUselessDir, so the
                    // segment before it, "Show", is used.
                    fileName = getNthFromEnd(filePath, 2);
                    Alog.w("FileNameUtil", "usefull fileName:"+fileName);
                }
            }
            Alog.w("FileNameUtil", "getFileNameByPath return:"+fileName);
            return fileName;
        }
        return null;
    }

    /**
     * 根据文件夹路径获取文件夹名
     * @param filePath
     * @return
     */
    public static String getDirNameByPath(String filePath){
        // Returns the text after the last '/', so "/sd/Movies" gives "Movies" but "/sd/Movies/"
        // gives an empty string. Null or empty input returns null.
        Alog.i("FileNameUtil", "getDirNameByPath dirPath:" + filePath);
        if(!TextUtils.isEmpty(filePath)){
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            Alog.w("FileNameUtil", "getDirNameByPath return:" + fileName);
            return fileName;
        }
        return null;
    }

    /**
     * The pattern accepts zero or more ASCII digits, so an empty string returns true. A null text
     * makes matcher throw, which is caught and gives false.
     */
    public static boolean isNumeric(String text) {
        try {
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(text).matches();
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Tries five patterns in turn and returns true at the first that matches the whole name. For
     * example, "Show.S01.1080p" fails the first two and is caught by the third.
     */
    public static boolean isContainsSeasonString(String name) {
        boolean isSeason = false;
        try {
            if(!TextUtils.isEmpty(name)){
                String pattern1 = ".*[sS]\\d{1,4}[eE]|[dD]\\d{1,4}.*";//s01e  d01
                isSeason = java.util.regex.Pattern.matches(pattern1, name);
                if(isSeason){
                    return isSeason;
                }
                String pattern2 = ".*[sS]eason[ ]?\\d{1,4}.*";//season 1  season1
                isSeason = java.util.regex.Pattern.matches(pattern2, name);
                if(isSeason){
                    return isSeason;
                }
                String pattern3 = ".*[sS]\\d{1,4}.*";//S12 OST.S01 特殊：DTS-HD.MA.5.1
                // Removing "dts" from the lowercased name keeps an audio tag such as "DTS5.1" from
                // counting as season 5.
                isSeason = java.util.regex.Pattern.matches(pattern3, name.toLowerCase().replace("dts", ""));
                if(isSeason){
                    return isSeason;
                }
                // Any 'e' followed by digits counts, as in "Show.E12".
                String pattern4 = ".*[eE]\\d{1,4}.*";//e123
                isSeason = java.util.regex.Pattern.matches(pattern4, name);
                if(isSeason){
                    return isSeason;
                }
                // Matches the character 第, then one to four CJK, Latin or digit characters, then
                // 季.
                String pattern5 = ".*第[一-龥A-Za-z0-9]{1,4}季.*";
                isSeason = java.util.regex.Pattern.matches(pattern5, name);
                if(isSeason){
                    return isSeason;
                }
            }
        }catch (Exception exception){
            Alog.w("FileNameUtil", "isSeasonString Exception:" + exception);
        }
        return isSeason;
    }

    /**
     * Scans in order and returns a new array without the first entry named "subs" or an
     * extras-style folder, ignoring case. At most one entry is removed per call, and the passed
     * array is not modified. Null or empty input is returned as is.
     */
    public static File[] removeExtraFolders(File[] fileArray){
        try {
            if(fileArray != null &&  fileArray.length > 0){
                for(int i=0; i<fileArray.length; i++){
                    File file = fileArray[i];
                    if(file != null && !TextUtils.isEmpty(file.getName())){

                        if (file.getName().equalsIgnoreCase("subs") ||
                                file.getName().equalsIgnoreCase("extras") ||
                                file.getName().equalsIgnoreCase("shorts") ||
                                file.getName().equalsIgnoreCase("scenes") ||
                                file.getName().equalsIgnoreCase("featurettes") ||
                                file.getName().equalsIgnoreCase("behind the scenes") ||
                                file.getName().equalsIgnoreCase("deleted scenes") ||
                                file.getName().equalsIgnoreCase("interviews") ||
                                file.getName().equalsIgnoreCase("trailers")) {
                            return removeItemFromArray(fileArray, i);
                        }
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileArray;
    }


    /**
     * Removes every entry whose name is on the same list, working on a copy so the caller's list
     * is not changed.
     */
    public static List<FileInfo> removeExtraFolders(List<FileInfo> fileInfoList){
        try {
            if(fileInfoList != null &&  fileInfoList.size() > 0){
                List<FileInfo> tempList = new ArrayList<>(fileInfoList);
                // Walking from the end lets tempList.remove(i) use the original index, because a
                // removal only shifts entries after i, which were already checked. For example,
                // names [subs, film, extras] lose index 2 and then 0, leaving [film].
                for(int i=fileInfoList.size()-1; i>=0; i--){
                    FileInfo fileInfo = fileInfoList.get(i);
                    if(fileInfo != null && !TextUtils.isEmpty(fileInfo.name)){
                        if (fileInfo.name.equalsIgnoreCase("subs") ||
                                fileInfo.name.equalsIgnoreCase("extras") ||
                                fileInfo.name.equalsIgnoreCase("shorts") ||
                                fileInfo.name.equalsIgnoreCase("scenes") ||
                                fileInfo.name.equalsIgnoreCase("featurettes") ||
                                fileInfo.name.equalsIgnoreCase("behind the scenes") ||
                                fileInfo.name.equalsIgnoreCase("deleted scenes") ||
                                fileInfo.name.equalsIgnoreCase("interviews") ||
                                fileInfo.name.equalsIgnoreCase("trailers")) {
                            tempList.remove(i);
                        }
                    }
                }
                return tempList;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileInfoList;
    }

    /**
     * Matches on the full path ending in "/subs", which is case-sensitive, and removes only the
     * first match.
     */
    public static File[] removeSubsFolder(File[] fileArray){
        try {
            if(fileArray != null &&  fileArray.length > 0){
                for(int i=0; i<fileArray.length; i++){
                    File file = fileArray[i];
                    if(file != null && !TextUtils.isEmpty(file.getName())){
                        if (file.getPath().endsWith("/subs")) {
                            return removeItemFromArray(fileArray, i);
                        }
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileArray;
    }

    /**
     * The same rule for path strings: "/sd/Show/subs" is removed, while "/sd/Show/Subs" and
     * "/sd/Show/subs/" are kept.
     */
    public static String[] removeSubsFolder(String[] fileArray){
        try {
            if(fileArray != null &&  fileArray.length > 0){
                for(int i=0; i<fileArray.length; i++){
                    if(!TextUtils.isEmpty(fileArray[i])){
                        if (fileArray[i].endsWith("/subs")) {
                            return removeItemFromArray(fileArray, i);
                        }
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return fileArray;
    }

    /**
     * Returns a new array one element shorter. An index outside 0..length-1 returns the original
     * array, which also covers an empty array. Arrays.copyOf keeps the runtime element type, so a
     * File[] stays a File[]. Example: [a, b, c, d] with index 1 gives [a, b, c] from copyOf; the
     * first copy keeps a, and the second moves c and d into slots 1 and 2, giving [a, c, d].
     */
    public static <T> T[] removeItemFromArray(T[] oldArray, int index) {
        if (index < 0 || index >= oldArray.length) {
            return oldArray; // 如果索引非法，返回原数组
        }

        // 创建新的数组并复制数据
        T[] newArray = Arrays.copyOf(oldArray, oldArray.length - 1);
        System.arraycopy(oldArray, 0, newArray, 0, index);
        System.arraycopy(oldArray, index + 1, newArray, index, oldArray.length - index - 1);

        return newArray;
    }

    /**
     * Returns true for names that consist only of a part or season number, so getFileNameByPath
     * can use the folder above instead. Null or empty input also counts.
     */
    public static boolean isUselessDir(String path){
        try {
            if(TextUtils.isEmpty(path)){
                return true;
            }

            try {
                // Matches "Season 2", "season2", "S02" or "s 3" in full, ignoring case. Extra
                // text, as in "Season 2 Extras", prevents a match.
                Pattern pattern = Pattern.compile("^(season|s)\\s*\\d+$", Pattern.CASE_INSENSITIVE); // 不区分大小写
                if (pattern.matcher(path).matches()) {
                    return  true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Matches the full form 第…部 with Arabic digits or Chinese numeral characters in
                // between, such as "第2部".
                Pattern pattern = Pattern.compile("^第([0-9一二三四五六七八九十百千]+)部$", Pattern.CASE_INSENSITIVE);
                if (pattern.matcher(path).matches()) {
                    return  true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // A bare "s" has no digits, so the patterns above miss it.
            if(TextUtils.equals(path.toLowerCase(), "s")){
                return true;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the n-th '/'-separated segment counting from the end, where n = 1 is the last. For
     * "/a/b/c", split gives ["", "a", "b", "c"], so n = 2 returns "b" and n = 4 returns the empty
     * leading segment. Null, n <= 0 or n larger than the segment count returns "".
     */
    public static String getNthFromEnd(String path, int n){
        try {
            if (path == null || n <= 0) {
                Alog.i("FileNameUtil", "Path cannot be null and n must be greater than 0");
                return "";
            }
            String[] directories = path.split("/");

            if (n > directories.length) {
                return "";
            }
            return directories[directories.length - n];
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
