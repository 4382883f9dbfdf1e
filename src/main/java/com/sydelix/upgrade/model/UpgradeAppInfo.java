/*
 * Holds one upgrade offer from the server: identity, version, APK location, checksum, size,
 * signature fingerprint, texts and upgrade type. It can pass between Android components as a
 * Parcelable or be flattened into a map. UpgradeManager reads its version and APK fields to decide
 * on a download and then run it.
 */
package com.sydelix.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydelix.upgrade.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class UpgradeAppInfo implements Parcelable {
    /**
     * This is the upgradeType value that isForceUpgrade treats as forced; any other value is not
     * forced.
     */
    public static final int FORCE_UPGRADE = 1;
    /**
     * Gson fills these from the check response and by default matches JSON keys to field names, so
     * renaming a field changes which key it reads.
     */
    private String appid;
    private String name;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String apkCdnUrl;
    private boolean useCdnDownloadHost;
    private String apkMd5;
    private long apkSize;
    private String signatureSha1;
    private String shortDesc;
    private String updateDesc;
    private int upgradeType;

    /**
     * Keys equal the field names; primitives are boxed as Integer, Long or Boolean, and unset
     * strings stay null.
     */
    public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("appid", this.appid);
            map.put("name", this.name);
            map.put("packageName", this.packageName);
            map.put("versionCode", this.versionCode);
            map.put("versionName", this.versionName);
            map.put("apkUrl", this.apkUrl);
            map.put("apkCdnUrl", this.apkCdnUrl);
            map.put("useCdnDownloadHost", this.useCdnDownloadHost);
            map.put("apkMd5", this.apkMd5);
            map.put("apkSize", this.apkSize);
            map.put("signatureSha1", this.signatureSha1);
            map.put("shortDesc", this.shortDesc);
            map.put("updateDesc", this.updateDesc);
            map.put("upgradeType", this.upgradeType);
            return map;
        }

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in write order.
     */
    public static final Parcelable.Creator<UpgradeAppInfo> CREATOR = new Parcelable.Creator<UpgradeAppInfo>() {
        @Override
        public UpgradeAppInfo createFromParcel(Parcel source) {return new UpgradeAppInfo(source);}

        @Override
        public UpgradeAppInfo[] newArray(int size) {return new UpgradeAppInfo[size];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(apkUrl);
        dest.writeString(apkCdnUrl);
        dest.writeByte(useCdnDownloadHost ? (byte) 1 : (byte) 0);
        dest.writeString(apkMd5);
        dest.writeLong(apkSize);
        dest.writeString(signatureSha1);
        dest.writeString(shortDesc);
        dest.writeString(updateDesc);
        dest.writeInt(upgradeType);
    }

    /**
     * Used when the object is filled field by field, either through setters or by Gson.
     */
    public UpgradeAppInfo() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it.
     */
    protected UpgradeAppInfo(Parcel in) {
        this.appid = in.readString();
        this.name = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.apkUrl = in.readString();
        this.apkCdnUrl = in.readString();
        this.useCdnDownloadHost = in.readInt() != 0;
        this.apkMd5 = in.readString();
        this.apkSize = in.readLong();
        this.signatureSha1 = in.readString();
        this.shortDesc = in.readString();
        this.updateDesc = in.readString();
        this.upgradeType = in.readInt();
    }

    public boolean isForceUpgrade() {
        return this.upgradeType == FORCE_UPGRADE;
    }

    public String getAppId() {
        return appid;
    }

    public void setAppId(String appid) {
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Falls back to apkUrl when the CDN URL fails isStringInvalid, so callers get one of the two.
     */
    public String getApkCdnUrl() {
        if (CommonUtils.isStringInvalid(apkCdnUrl))
            return apkUrl;
        return apkCdnUrl;
    }

    public void setApkCdnUrl(String apkCdnUrl) {
        this.apkCdnUrl = apkCdnUrl;
    }

    public boolean isUseCdnDownloadHost() {
        return useCdnDownloadHost;
    }

    public void setUseCdnDownloadHost(boolean useCdnDownloadHost) {
        this.useCdnDownloadHost = useCdnDownloadHost;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getSignatureSha1() {
        return signatureSha1;
    }

    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    @Override
    public String toString() {
        return "UpgradeAppInfo{" +
                "appid=" + appid +
                ", name=" + name +
                ", pkgName=" + packageName +
                ", versionCode=" + versionCode +
                ", versionName=" + versionName +
                ", apkSize=" + apkSize +
                ", desc=" + updateDesc +
                ", upgradeType=" + upgradeType +
                " }";
    }

}
