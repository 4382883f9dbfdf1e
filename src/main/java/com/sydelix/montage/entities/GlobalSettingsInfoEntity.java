/*
 * Mutable settings holder for playback. It covers a toggle plus two integer offsets for skipping
 * the head and end, default definition, speed, audio and subtitle preferences, online-subtitle
 * download flags, and visibility flags for player buttons. It has no logic beyond plain getters
 * and setters, so every field starts at the Java default: false, 0, 0.0 or null. Any other
 * starting value has to be set explicitly by whoever builds the object.
 */
package com.sydelix.montage.entities;

public class GlobalSettingsInfoEntity {

    /**
     * The accessors are named isSkipHeadEndOpen and setSkipHeadEndOpen, so bean-style tools that
     * map accessors to properties see a property called skipHeadEndOpen, not isSkipHeadEndOpen.
     */
    private boolean isSkipHeadEndOpen;
    /**
     * Both offsets default to 0. The class does not check them against each other or against the
     * toggle, so readers must consult isSkipHeadEndOpen themselves before using them.
     */
    private int skipHead;
    private int skipEnd;

    /**
     * Same accessor pattern as isSkipHeadEndOpen: the property is exposed as
     * definitionOriginFirst.
     */
    private boolean isDefinitionOriginFirst;
    /**
     * Defaults to 0.0, not 1.0, when never set, so code reading it must treat 0.0 as unset or
     * guard against it.
     */
    private double defPlaySpeed;
    /**
     * Both preference strings stay null until set. Readers have to handle null before comparing
     * them.
     */
    private String defAudioFirst;
    private String defSubtitleFirst;
    /**
     * These two flags are independent, so setting one never changes the other.
     */
    private boolean autoDownloadOnlineSubtitle;
    private boolean autoDownloadOnlineSubtitleTv;
    private boolean loadExternalSubFirst;
    private boolean showNetWifiTips;
    /**
     * Each button flag is false until its setter is called with true.
     */
    private boolean showSpeedBtn;
    private boolean showDefinitionBtn;
    private boolean showSubtitleBtn;
    private boolean showAudioBtn;
    private boolean showPlayListBtn;

    public boolean isSkipHeadEndOpen() {
        return isSkipHeadEndOpen;
    }

    public void setSkipHeadEndOpen(boolean skipHeadEndOpen) {
        isSkipHeadEndOpen = skipHeadEndOpen;
    }

    public int getSkipHead() {
        return skipHead;
    }

    public void setSkipHead(int skipHead) {
        this.skipHead = skipHead;
    }

    public int getSkipEnd() {
        return skipEnd;
    }

    public void setSkipEnd(int skipEnd) {
        this.skipEnd = skipEnd;
    }

    public boolean isDefinitionOriginFirst() {
        return isDefinitionOriginFirst;
    }

    public void setDefinitionOriginFirst(boolean definitionOriginFirst) {
        isDefinitionOriginFirst = definitionOriginFirst;
    }

    public double getDefPlaySpeed() {
        return defPlaySpeed;
    }

    public void setDefPlaySpeed(double defPlaySpeed) {
        this.defPlaySpeed = defPlaySpeed;
    }

    public String getDefAudioFirst() {
        return defAudioFirst;
    }

    public void setDefAudioFirst(String defAudioFirst) {
        this.defAudioFirst = defAudioFirst;
    }

    public String getDefSubtitleFirst() {
        return defSubtitleFirst;
    }

    public void setDefSubtitleFirst(String defSubtitleFirst) {
        this.defSubtitleFirst = defSubtitleFirst;
    }

    public boolean isAutoDownloadOnlineSubtitle() {
        return autoDownloadOnlineSubtitle;
    }

    public void setAutoDownloadOnlineSubtitle(boolean autoDownloadOnlineSubtitle) {
        this.autoDownloadOnlineSubtitle = autoDownloadOnlineSubtitle;
    }

    public boolean isAutoDownloadOnlineSubtitleTv() {
        return autoDownloadOnlineSubtitleTv;
    }

    public void setAutoDownloadOnlineSubtitleTv(boolean autoDownloadOnlineSubtitleTv) {
        this.autoDownloadOnlineSubtitleTv = autoDownloadOnlineSubtitleTv;
    }

    public boolean isLoadExternalSubFirst() {
        return loadExternalSubFirst;
    }

    public void setLoadExternalSubFirst(boolean loadExternalSubFirst) {
        this.loadExternalSubFirst = loadExternalSubFirst;
    }

    public boolean isShowNetWifiTips() {
        return showNetWifiTips;
    }

    public void setShowNetWifiTips(boolean showNetWifiTips) {
        this.showNetWifiTips = showNetWifiTips;
    }

    public boolean isShowSpeedBtn() {
        return showSpeedBtn;
    }

    public void setShowSpeedBtn(boolean showSpeedBtn) {
        this.showSpeedBtn = showSpeedBtn;
    }

    public boolean isShowDefinitionBtn() {
        return showDefinitionBtn;
    }

    public void setShowDefinitionBtn(boolean showDefinitionBtn) {
        this.showDefinitionBtn = showDefinitionBtn;
    }

    public boolean isShowSubtitleBtn() {
        return showSubtitleBtn;
    }

    public void setShowSubtitleBtn(boolean showSubtitleBtn) {
        this.showSubtitleBtn = showSubtitleBtn;
    }

    public boolean isShowAudioBtn() {
        return showAudioBtn;
    }

    public void setShowAudioBtn(boolean showAudioBtn) {
        this.showAudioBtn = showAudioBtn;
    }

    public boolean isShowPlayListBtn() {
        return showPlayListBtn;
    }

    public void setShowPlayListBtn(boolean showPlayListBtn) {
        this.showPlayListBtn = showPlayListBtn;
    }
}
