package org.forestxutils;

import org.forestxutils.db.Selector;
import org.forestxutils.ex.DbException;

/**
 * Stand-in for org.forestxutils' database (not served): the members the SDK calls, handed on to an
 * org.xutils database.
 */
public class DbManager {
    private final org.xutils.DbManager db;

    DbManager(org.xutils.DbManager db) {
        this.db = db;
    }

    public void save(Object entity) throws DbException {
        try {
            db.save(entity);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            db.saveOrUpdate(entity);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            db.delete(entity);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void dropDb() throws DbException {
        try {
            db.dropDb();
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        try {
            return new Selector<>(db.selector(entityType));
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        final org.xutils.DbManager.DaoConfig config = new org.xutils.DbManager.DaoConfig();

        public DaoConfig setDbName(String dbName) {
            config.setDbName(dbName);
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            config.setDbVersion(dbVersion);
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener listener) {
            config.setDbUpgradeListener(listener == null ? null
                    : (db, oldVersion, newVersion) -> listener.onUpgrade(new DbManager(db), oldVersion, newVersion));
            return this;
        }
    }
}
