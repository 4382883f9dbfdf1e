package org.forestxutils;

import android.app.Application;

import org.xutils.HttpManager;

/**
 * Stand-in for the SDK's org.forestxutils (xUtils under another package name; not served): the
 * members the SDK calls, handed on to org.xutils 3.5.1.
 */
public final class x {
    private x() {
    }

    public static HttpManager http() {
        return org.xutils.x.http();
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return new DbManager(org.xutils.x.getDb(daoConfig.config));
    }

    public static class Ext {
        /** Where the app starts: gives xUtils the application (its database folder, its tasks). */
        public static void init(Application app) {
            org.xutils.x.Ext.init(app);
        }
    }
}
