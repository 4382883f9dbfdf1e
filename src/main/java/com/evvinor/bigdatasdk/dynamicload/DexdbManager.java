/*
 * Persists Dexjarlib records in a local xUtils database and answers the queries that pick the
 * oldest and newest record by sdkimplversion. One DbManager is opened in the constructor and
 * shared by every method. Each operation catches DbException and prints it, and the writes also
 * log it, so callers never see a failure. A failed write does nothing, a failed count gives 0 and
 * a failed lookup gives null.
 */
package com.evvinor.bigdatasdk.dynamicload;

import com.evvinor.bigdatasdk.dynamicload.model.Dexjarlib;
import com.evvinor.bigdatasdk.util.LogUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DexdbManager {

	public static final String DB_NAME = "dexjarfile.db";
	/**
	 * Raising this value makes the upgrade listener below drop every stored row.
	 */
	public static final int DB_VERSION = 1;
	private DbManager mDbManager;

	public DexdbManager() {

		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
		daoConfig.setDbName(DB_NAME).setDbVersion(DB_VERSION);
		daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
				// on any version change the whole database is dropped
				try {
					db.dropDb();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		mDbManager = x.getDb(daoConfig);
	}

	public void save(Object entity) {
		try {
			mDbManager.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
			LogUtil.logError("save error : " + e.getMessage());
		}
	}

	public void delete(Object entity) {
		try {
			mDbManager.delete(entity);
		} catch (DbException e) {
			e.printStackTrace();
			LogUtil.logError("save delete : " + e.getMessage());
		}
	}

	public void saveOrUpdate(Object entity) {
		try {
			mDbManager.saveOrUpdate(entity);
		} catch (DbException e) {
			e.printStackTrace();
			LogUtil.logError("saveOrUpdate error : " + e.getMessage());
		}
	}

	/**
	 * Returns 0 both for an empty table and for a failed query, so callers cannot tell the two
	 * apart.
	 */
	public long obtainCountOfDexjar() {
		try {
			return mDbManager.selector(Dexjarlib.class).count();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteOldDexjar() {
		try {
			// orderBy without a direction sorts ascending, so findFirst yields the row with the
			// smallest sdkimplversion. An empty table gives null, and then nothing is deleted.
			Dexjarlib dexjarLib = mDbManager.selector(Dexjarlib.class).orderBy("sdkimplversion").findFirst();
			if (dexjarLib != null) {
				mDbManager.delete(dexjarLib);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取最老的Dexjarlib(sdkimplversion 最小的一条)
	 */
	public Dexjarlib obtainOldDexjarlib() {
		try {
			return mDbManager.selector(Dexjarlib.class).orderBy("sdkimplversion").findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取最新的Dexjarlib,以兼容号 10014 为基准(sdkbaseversion)
	 */
	public Dexjarlib obtainLatestDexjarlib() {

		try {
			// Only rows whose sdkbaseversion equals 10014 qualify. orderBy with true sorts
			// sdkimplversion descending, so findFirst returns the highest one, or null when none
			// match.
			return mDbManager.selector(Dexjarlib.class).where("sdkbaseversion", "=", 10014).orderBy("sdkimplversion", true).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

}
