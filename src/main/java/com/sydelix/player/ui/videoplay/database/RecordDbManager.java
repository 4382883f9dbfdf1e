/*
 * Wraps an xUtils database, record.db in the application's files directory, holding the last
 * subtitle and audio-track choice for each played file, keyed by scraperPath. Subtitle reads turn
 * a SubtitleRecord row back into a PaiSubtitle, and subtitle writes build a SubtitleRecord and
 * pass it to saveOrUpdate, so a row with the same id is replaced. Writes and deletes are
 * synchronized on the instance; reads are not. Every DbException is printed and swallowed, so
 * callers only see null or no change.
 */
package com.sydelix.player.ui.videoplay.database;

import android.text.TextUtils;

import com.sydelix.montage.MtgApplication;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.player.ui.videoplay.database.model.AudioRecord;
import com.sydelix.player.ui.videoplay.database.model.SubtitleRecord;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库管理
 */

public class RecordDbManager {

    private final String TAG = "RecordDbManager";

    //升级必须加版本号
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "record.db";

    //three month
    private final long threeMonths = 3 * 30 * 24 * 60 * 60 * 1000L;

    private org.xutils.DbManager.DaoConfig daoConfig = null;
    private org.xutils.DbManager dbManager = null;

    public RecordDbManager() {
        if (daoConfig == null) {
            daoConfig = new org.xutils.DbManager.DaoConfig();
            daoConfig.setDbName(DB_NAME)
                    .setDbDir(MtgApplication.getInstance().getFilesDir())
                    .setDbVersion(DB_VERSION)
                    .setDbUpgradeListener(new org.xutils.DbManager.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(org.xutils.DbManager db, int oldVersion, int newVersion) {
                            Alog.e(TAG, "---------------- Upgrading schema from version "
                                    + oldVersion + " to " + newVersion
                                    + " by dropping all tables");
                        }
                    });
        }
        // Opens the database described by daoConfig; every query below goes through this handle.
        dbManager = x.getDb(daoConfig);
    }

    /**
     * Returns null both when no row has this scraperPath and when the query fails.
     */
    public PaiSubtitle getLastSubtitle(String scraperPath) {
        try {
            SubtitleRecord subRecord =
                    dbManager.selector(SubtitleRecord.class).where("scraperPath", "=", scraperPath).findFirst();
            Alog.i(TAG, "getLastSubtitle, subRecord:" + subRecord);
            if (subRecord != null)
                return subRecord.transToPaiSubtitle();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null subtitle or a null or empty scraperPath is ignored, because scraperPath is the row's
     * id column.
     */
    public synchronized void saveOrUpdate(PaiSubtitle subtitle, String scraperPath) {
        if (subtitle == null || TextUtils.isEmpty(scraperPath))
            return;
        try {
            SubtitleRecord subRecord = new SubtitleRecord(subtitle, scraperPath);
            dbManager.saveOrUpdate(subRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public AudioRecord getLastAudioRecord(String scraperPath) {
        try {
            AudioRecord audioRecord =
                    dbManager.selector(AudioRecord.class).where("scraperPath", "=", scraperPath).findFirst();
            Alog.i(TAG, "getLastAudioRecord, audioRecord:" + audioRecord);
            return audioRecord;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The scraperPath argument is only checked for emptiness; the row is keyed by audioRecord's
     * own scraperPath field, so the caller must set it.
     */
    public synchronized void saveOrUpdateAudioRecord(AudioRecord audioRecord, String scraperPath) {
        if (audioRecord == null || TextUtils.isEmpty(scraperPath))
            return;
        try {
            dbManager.saveOrUpdate(audioRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prunes subtitle rows whose recordTime is more than threeMonths old; for example, a row
     * stamped ninety-one days ago is counted and then deleted.
     */
    public synchronized void clearRecord() {
        try {
            // The cutoff is computed separately for the count and for the delete, so the two may
            // differ by a few milliseconds.
            long count =
                    dbManager.selector(SubtitleRecord.class).where("recordTime", "<", System.currentTimeMillis() -
                            threeMonths).count();
            if (count > 0) {
                Alog.i(TAG, "clean memoryPlay record");
                dbManager.delete(SubtitleRecord.class,
                        WhereBuilder.b("recordTime", "<", System.currentTimeMillis() - threeMonths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the filePath column, not the scraperPath id, so it can remove several rows at once.
     */
    public synchronized void deleteRecord(String filePath) {
        try {
            long count = dbManager.selector(SubtitleRecord.class).where("filePath", "=",
                    filePath).count();
            if (count > 0) {
                Alog.i(TAG, "deleteRecord");
                dbManager.delete(SubtitleRecord.class, WhereBuilder.b("filePath", "=", filePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the upgrade listener; the database handle itself stays as it is.
     */
    public synchronized void leaveManager() {
        daoConfig.setDbUpgradeListener(null);
    }
}
