/*
 * Lazily builds one shared holder that opens the record database through RecordDbManager and hands
 * it out; closeManager detaches the upgrade listener and drops the holder, so the next getInstance
 * builds a fresh one.
 */
package com.sydelix.player.ui.videoplay.database;

import com.sydelix.nativeplayer.Alog;

/**
 * 数据库管理
 */

public class DbManager {
    private static DbManager instance = null;
    private RecordDbManager recordDbManager;

    private DbManager() {
        Alog.i("DbManager", "new DbManager()");
        //创建数据库
        recordDbManager = new RecordDbManager();
    }

    /**
     * Creates the holder on first use and returns the same object on every later call.
     */
    public static DbManager getInstance() {
        if (instance == null)
            instance = new DbManager();
        return instance;
    }

    public void clearDbRecord() {
        recordDbManager.clearRecord();
    }

    public RecordDbManager getRecordDbManager() {
        return recordDbManager;
    }

    /**
     * With no instance yet, the dereference throws and the catch only prints a stack trace.
     */
    public static void closeManager() {
        try {
            instance.recordDbManager.leaveManager();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
