/*
 * Turns audio and subtitle track labels into localized language names. A lazily created singleton
 * builds, in its constructor, an ordered list of lowercase language codes and a map from each code
 * to a display string. exchange lowercases a label and replaces, in list order, every code that
 * stands as its own word. The list helpers apply this to whole track lists and number the
 * duplicates. A separate Properties table, filled from an asset only when loadConfig is called,
 * backs getLiteralAudioTrack.
 */
package com.yc.video.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yc.video.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleExchange {

    /**
     * Empty until loadConfig runs, so getLiteralAudioTrack returns its key unchanged before then.
     */
    private Properties mProperties;
    private Context mContext;
    /**
     * Used only inside loadConfig, and closed in its finally block.
     */
    private InputStream mInputStream;

    /**
     * Maps each code to its display name. Every code in subLanList has an entry, and "und" maps to
     * an empty string so that exchange deletes that code.
     */
    private Map<String,String> subLanMap;
    /**
     * Gives the order in which exchange tries codes. "zh-cn" comes before "zh" because "zh" would
     * otherwise match before the hyphen and leave "-cn" behind.
     */
    private List<String> subLanList;

    private static SubtitleExchange instance;

    private SubtitleExchange(Context context) {
        mContext = context;
        mProperties = new Properties();
        subLanMap = new HashMap<>();
        subLanList = new ArrayList<>();
        // Display names are read from resources once, here, so they reflect the configuration at
        // the time the instance was made.
        initSubLanList();
    }

    /**
     * The first call fixes the Context. Later calls return the same instance and ignore their
     * argument.
     */
    public static SubtitleExchange getInstance(Context context) {
        if (instance == null) {
            instance = new SubtitleExchange(context);
        }
        return instance;
    }

    public void loadConfig() {
        try {
            // Loads key=value pairs from the asset. A missing or unreadable asset is only logged
            // and leaves existing entries in place, and repeated calls add to the table, replacing
            // keys that appear again.
            mInputStream = mContext.getAssets().open("subtitle.properties");
            mProperties.load(mInputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the configured text for key, or key itself when there is none.
     */
    public String getLiteralAudioTrack(String key) {
        String value = (String) mProperties.get(key);
        if (value != null) {
            return value;
        } else {
            return key;
        }
    }

    /**
     * Returns null for null or empty input instead of echoing it; otherwise returns what exchange
     * gives.
     */
    public String exchangeTrackLan(String track) {
        String resultTrack = null;
        if (!TextUtils.isEmpty(track)) {
            resultTrack = exchange(track);
        }
        return resultTrack;
    }

    /**
     * Rewrites the list in place and returns the same list. Each converted name gets a suffix
     * counting how many earlier, already converted entries contain it as a substring: ["eng",
     * "eng", "eng"] becomes E, E(1), E(2), where E is the English display name.
     */
    public List<String> exchangeAudioTrackLan(List<String> trackList) {
        for (int i=0; i<trackList.size(); i++){
            String track = trackList.get(i);
            String resultTrack = exchange(track);
            // An empty result, as produced by a bare "und", keeps the original label instead of
            // blanking it.
            if (!TextUtils.isEmpty(resultTrack)) {
                int repeatCount=0;
                for (int j=0; j <i; j++){
                    if (trackList.get(j).contains(resultTrack)){
                        repeatCount++;
                    }
                }
                if (repeatCount > 0){
                    resultTrack = resultTrack + "("+repeatCount+")";
                }
                track = resultTrack;
            }
            trackList.set(i, track);
        }
        return trackList;
    }

    // 所有音轨名称都相同时，依次在名称后追加序号
    public List<String> exchangeAmls905x4AudioTrackLan(List<String> trackList) {
        // Needs at least two entries, and if any entry differs from the first, nothing changes.
        // Otherwise the 1-based position is appended with no separator, so ["Audio", "Audio"]
        // becomes ["Audio1", "Audio2"].
        if (trackList != null && trackList.size() > 1) {
            boolean isAllEqual = true;
            for (int i = 1; i < trackList.size(); i++) {
                if (!trackList.get(0).equals(trackList.get(i))) {
                    isAllEqual = false;
                    break;
                }
            }
            if (isAllEqual) {
                for (int i = 0; i < trackList.size(); i++) {
                    String track = trackList.get(i);
                    trackList.set(i, track + (i + 1));
                }
            }
        }
        return trackList;
    }

    /**
     * Works on a lowercased copy, so a label with no known code still comes back lowercased:
     * "Commentary" gives "commentary". A null track throws inside the try and is returned as null.
     */
    public String exchange(String track) {
        try{
            String lowerCaseSub = track.toLowerCase();
            String key = track.toLowerCase();
            int index;
            Log.i("subtitle", "exchange lowerCaseSub:" + lowerCaseSub + " length:" + lowerCaseSub.length());
            // Each code is tested against the text already rewritten by earlier codes. A code
            // counts only where neither neighbour is a letter a-z, so "eng2" and "sub-eng" match,
            // while the "chi" inside "chinese" does not.
            for (String subLan : subLanList) {
                if (lowerCaseSub.contains(subLan)) {
                    // The first occurrence that stands alone, not one inside another word.
                    Matcher standalone = Pattern.compile("(?<![a-z])" + Pattern.quote(subLan) + "(?![a-z])").matcher(lowerCaseSub);
                    // Holds the start of the first standalone match, or -1 when the code occurs
                    // only inside longer words, in which case the code is skipped.
                    index = standalone.find() ? standalone.start() : -1;
                    Log.i("subtitle", "exchange subLan:" + subLan + " index:" + index + " subLan.length():" + subLan.length());
                    if (index >= 0 && (index + subLan.length()) <= lowerCaseSub.length()) {
                        // 前一个字符是字母时不是独立的语言标识
                        if(index > 0){
                            if(lowerCaseSub.toCharArray()[index-1] >= 'a' && lowerCaseSub.toCharArray()[index-1] <= 'z'){
                                continue;
                            }
                        }

                        Log.i("subtitle", "exchange char:" + lowerCaseSub.toCharArray()[index + subLan.length() - 1]);
                        if ((index + subLan.length()) == lowerCaseSub.length()  ||
                                (((index + subLan.length()) < lowerCaseSub.length())&&!(lowerCaseSub.toCharArray()[index + subLan.length()] >= 'a'
                                && lowerCaseSub.toCharArray()[index + subLan.length()] <= 'z'))){
                            // Every list entry needs a map value. A null value makes the
                            // replacement throw, and the catch then returns the original track.
                            String displayName = subLanMap.get(subLan);
                            Log.i("subtitle", "exchange displayName:" + displayName);
                            // replaceAll replaces every standalone occurrence, not only the first,
                            // and quoteReplacement keeps any '$' or '\' in the display name
                            // literal. For example, "english (sdh)" becomes the English display
                            // name followed by " (sdh)".
                            lowerCaseSub = standalone.replaceAll(Matcher.quoteReplacement(displayName));
                            // key holds the latest rewritten text and is what the method returns.
                            key = lowerCaseSub;
                        }
                    }
                }
            }
            return key;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return track;
    }


    // 初始化语言标识及其显示名称
    private void initSubLanList() {
        // Runs once from the constructor, before any lookup.
        subLanMap.clear();
        subLanList.add("zh-cn");
        subLanList.add("chs");
        subLanList.add("cht");
        subLanList.add("chi");
        subLanList.add("yuechs");
        subLanList.add("yuecht");
        subLanList.add("yuechi");
        subLanList.add("chinese");
        subLanList.add("english");
        subLanList.add("eng");
        subLanList.add("en");
        subLanList.add("spanish");
        subLanList.add("est");
        subLanList.add("es");
        subLanList.add("french");
        subLanList.add("fra");
        subLanList.add("fr");
        subLanList.add("russian");
        subLanList.add("rum");
        subLanList.add("rus");
        subLanList.add("ru");
        subLanList.add("arabic");
        subLanList.add("ar");
        subLanList.add("hindi");
        subLanList.add("portuguese");
        subLanList.add("pt");
        subLanList.add("indonesian");
        subLanList.add("bengalese");
        subLanList.add("japanese");
        subLanList.add("ja");
        subLanList.add("jpn");
        subLanList.add("german");
        subLanList.add("deu");
        subLanList.add("de");

        subLanList.add("italian");
        subLanList.add("ita");
        subLanList.add("it");

        subLanList.add("urdu");
        subLanList.add("korean");
        subLanList.add("ukrainian");
        subLanList.add("thai");
        subLanList.add("tha");
        subLanList.add("por");
        subLanList.add("dut");
        subLanList.add("ger");
        subLanList.add("ind");
        subLanList.add("fre");
        subLanList.add("cze");
        subLanList.add("gre");
        subLanList.add("zho");
        subLanList.add("spa");
        subLanList.add("tur");
        subLanList.add("hin");
        subLanList.add("tel");
        subLanList.add("tam");
        subLanList.add("hun");
        subLanList.add("hu");
        subLanList.add("msa");
        subLanList.add("ell");
        subLanList.add("el");
        subLanList.add("ces");
        subLanList.add("ron");
        subLanList.add("grc");
        subLanList.add("slk");
        subLanList.add("slv");
        subLanList.add("isl");
        subLanList.add("pol");
        subLanList.add("ukr");
        subLanList.add("swe");
        subLanList.add("cat");
        subLanList.add("zh");
        subLanList.add("may");
        subLanList.add("fin");
        subLanList.add("fil");
        subLanList.add("ara");
        subLanList.add("dan");
        subLanList.add("heb");
        subLanList.add("hrv");
        subLanList.add("kor");
        subLanList.add("nob");
        subLanList.add("vie");
        subLanList.add("baq");
        subLanList.add("glg");
        subLanList.add("kan");
        subLanList.add("mal");
        subLanList.add("und");

        subLanMap.put("zh-cn",mContext.getString(R.string.str_chinese));  //中文
        subLanMap.put("chs",mContext.getString(R.string.str_zh));  //中文
        subLanMap.put("cht",mContext.getString(R.string.str_cht));  //中文繁体
        subLanMap.put("chi",mContext.getString(R.string.str_chinese));  //中文
        subLanMap.put("yuechi",mContext.getString(R.string.str_yue));
        subLanMap.put("yuechs","简体粤语");
        subLanMap.put("yuecht","繁体粤语");
        subLanMap.put("chinese",mContext.getString(R.string.str_chinese));
        subLanMap.put("english",mContext.getString(R.string.str_english));
        subLanMap.put("eng",mContext.getString(R.string.str_english));    //英文
        subLanMap.put("en",mContext.getString(R.string.str_english));    //英文
        subLanMap.put("spanish",mContext.getString(R.string.str_spa));
        subLanMap.put("est",mContext.getString(R.string.str_est));
        subLanMap.put("es",mContext.getString(R.string.str_est));    //西班牙语
        subLanMap.put("french",mContext.getString(R.string.str_fre));
        subLanMap.put("fra",mContext.getString(R.string.str_fre));      //法语
        subLanMap.put("fr",mContext.getString(R.string.str_fre));      //法语
        subLanMap.put("russian",mContext.getString(R.string.str_rus));
        subLanMap.put("rum",mContext.getString(R.string.str_rum));       //罗马尼亚语
        subLanMap.put("rus",mContext.getString(R.string.str_rus));       //俄语
        subLanMap.put("ru",mContext.getString(R.string.str_rus));       //俄语
        subLanMap.put("arabic",mContext.getString(R.string.str_ara));
        subLanMap.put("ar",mContext.getString(R.string.str_ara));        //阿拉伯语
        subLanMap.put("hindi",mContext.getString(R.string.str_hin));
        subLanMap.put("portuguese",mContext.getString(R.string.str_pt));
        subLanMap.put("pt",mContext.getString(R.string.str_pt));           //葡萄牙语
        subLanMap.put("indonesian",mContext.getString(R.string.str_id));
        subLanMap.put("bengalese",mContext.getString(R.string.str_ben));
        subLanMap.put("japanese",mContext.getString(R.string.str_ja));
        subLanMap.put("ja",mContext.getString(R.string.str_ja));           //日语
        subLanMap.put("jpn",mContext.getString(R.string.str_ja));
        subLanMap.put("german",mContext.getString(R.string.str_ger));
        subLanMap.put("deu",mContext.getString(R.string.str_ger));
        subLanMap.put("de",mContext.getString(R.string.str_ger));          //德语
        subLanMap.put("italian",mContext.getString(R.string.str_it));
        subLanMap.put("ita",mContext.getString(R.string.str_it));
        subLanMap.put("it",mContext.getString(R.string.str_it));  //意大利语
        subLanMap.put("urdu",mContext.getString(R.string.str_urd));
        subLanMap.put("korean",mContext.getString(R.string.str_kor));
        subLanMap.put("ukrainian",mContext.getString(R.string.str_ukr));
        subLanMap.put("thai",mContext.getString(R.string.str_tha));
        subLanMap.put("tha",mContext.getString(R.string.str_tha));         //泰语
        subLanMap.put("por",mContext.getString(R.string.str_pt));          //葡萄牙语
        subLanMap.put("dut",mContext.getString(R.string.str_nld));          //荷兰语
        subLanMap.put("ger",mContext.getString(R.string.str_ger));         //德语
        subLanMap.put("ind",mContext.getString(R.string.str_ind));          //印尼语
        subLanMap.put("fre",mContext.getString(R.string.str_fre));          //法语
        subLanMap.put("cze",mContext.getString(R.string.str_ces));          //捷克语
        subLanMap.put("gre",mContext.getString(R.string.str_ell));         //希腊语
        subLanMap.put("zho",mContext.getString(R.string.str_chi));          //中文
        subLanMap.put("spa",mContext.getString(R.string.str_spa));         //西班牙语
        subLanMap.put("tur",mContext.getString(R.string.str_tur));         //土耳其语
        subLanMap.put("hin",mContext.getString(R.string.str_hin));         //印地语
        subLanMap.put("tel",mContext.getString(R.string.str_tel));         //泰卢固语
        subLanMap.put("tam",mContext.getString(R.string.str_tam));         //泰米尔语
        subLanMap.put("hun",mContext.getString(R.string.str_hun));         //匈牙利语
        subLanMap.put("hu",mContext.getString(R.string.str_hun));          //匈牙利语
        subLanMap.put("msa",mContext.getString(R.string.str_msa));         //马来语
        subLanMap.put("ell",mContext.getString(R.string.str_ell));         //希腊语
        subLanMap.put("el",mContext.getString(R.string.str_ell));          //希腊语
        subLanMap.put("ces",mContext.getString(R.string.str_ces));          //捷克语
        subLanMap.put("ron",mContext.getString(R.string.str_ron));          //罗马尼亚语
        subLanMap.put("grc",mContext.getString(R.string.str_grc));         //古希腊语
        subLanMap.put("slk",mContext.getString(R.string.str_slk));         //斯洛伐克语
        subLanMap.put("slv",mContext.getString(R.string.str_slv));          //斯洛文尼亚语
        subLanMap.put("isl",mContext.getString(R.string.str_isl));         //冰岛语
        subLanMap.put("pol",mContext.getString(R.string.str_pol));         //波兰语
        subLanMap.put("ukr",mContext.getString(R.string.str_ukr));         //乌克兰语
        subLanMap.put("swe",mContext.getString(R.string.str_swe));         //瑞典语
        subLanMap.put("cat",mContext.getString(R.string.str_cat));          //加泰隆尼亚语
        subLanMap.put("zh",mContext.getString(R.string.str_chinese));         //中文
        subLanMap.put("may",mContext.getString(R.string.str_may));         //马来语
        subLanMap.put("fin",mContext.getString(R.string.str_fin));          //芬兰语
        subLanMap.put("fil",mContext.getString(R.string.str_fil));          //菲律宾语
        subLanMap.put("ara",mContext.getString(R.string.str_ara));         //阿拉伯语
        subLanMap.put("dan",mContext.getString(R.string.str_dan));         //丹麦语
        subLanMap.put("heb",mContext.getString(R.string.str_heb));         //希伯来语
        subLanMap.put("hrv",mContext.getString(R.string.str_hrv));         //克罗地亚语
        subLanMap.put("kor",mContext.getString(R.string.str_kor));         //韩语
        subLanMap.put("nob",mContext.getString(R.string.str_nob));         //挪威语
        subLanMap.put("vie",mContext.getString(R.string.str_vie));         //越南语
        subLanMap.put("baq",mContext.getString(R.string.str_baq));         //巴斯克语
        subLanMap.put("glg",mContext.getString(R.string.str_glg));         //加利西亚语
        subLanMap.put("kan",mContext.getString(R.string.str_kan));         //卡纳达语
        subLanMap.put("mal",mContext.getString(R.string.str_mal));         //马拉雅拉姆语
        // With an empty name, exchange removes the "und" token: "und (stereo)" becomes "
        // (stereo)", while a bare "und" becomes empty and exchangeAudioTrackLan keeps the original
        // label.
        subLanMap.put("und", "");
    }
}
