/*
 * Opens the account database file in the app's data directory, creates the account table and
 * migrates it when the stored schema version is older than DB_VERSION. The version is kept in
 * SharedPreferences rather than in SQLite. PDAccDao calls getWriteableDatabase and getReadDatabase
 * for a new connection on each operation, and both build the path from static fields that only
 * init sets, so init must run before the DAO is used. On an SQLiteException the database file is
 * deleted and the stored version is reset, so the next init starts again from an empty file.
 */
package com.obvanix.pd.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.util.List;

public class PDDBHelper {

	private static final String DATABASE_PATH =	Environment.getExternalStorageDirectory() + File.separator + "pdsdk" + File.separator + "DB" + File.separator;
	private static final String DB_VERSION_SP_NAME = "pd_db";
	/**
	 * Compared with the stored "version" value. Raising this number makes the next init run
	 * updateTable.
	 */
	public static final int DB_VERSION = 2;
	/**
	 * These are static, so every helper instance and its DAO use the path set by the most recent
	 * init.
	 */
	private static String DB_PATH="";
	private static String mDB_name = "";

	private SQLiteDatabase mDatabase;
	String tableName = PDAccDao.TABLE_NAME;
	private StringBuffer deleteAccTable, createAccTable;

	private PDAccDao pdAccDao;
	private List<PdAccBean> accList;

	public PDDBHelper() {
	}

	public boolean init(Context context, String db_name) {
		try {
			// getDataDirectory is "/data", so for package <package> this gives
			// "/data/data/<package>/".
			DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + context.getApplicationContext().getPackageName() + "/";
			pdAccDao = new PDAccDao(this);

			createAccTable = new StringBuffer();
			createAccTable.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
			createAccTable.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,acc TEXT,token TEXT,userid TEXT,state INTEGER,time_stamp LONG,type TEXT,account_type TEXT )");

			if (isStorageAvailable()) {	// 存储卡可用
				mDB_name = db_name;
				if (mDatabase == null) {
					mDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + mDB_name, null);
				}

				SharedPreferences sharedPreferences = context.getSharedPreferences(DB_VERSION_SP_NAME, Context.MODE_PRIVATE);
				// Defaults to 0 when no version was ever saved, so a first run with DB_VERSION 2
				// also goes through updateTable.
				int version = sharedPreferences.getInt("version", 0);

				deleteAccTable = new StringBuffer();
				deleteAccTable.append("DROP TABLE IF EXISTS ").append(tableName);

				// The table is created before the upgrade check so that selectListOld has a table
				// to read on a new file.
				createAccTable();
				if (DB_VERSION > version) { // update table
					boolean flag = updateTable();
					// The version is saved only after a successful upgrade, so a failed upgrade
					// runs again on the next init.
					if (flag) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("version", DB_VERSION);
						editor.apply();
					}
				}

				return true;
			} else {
				PDLog.e("storage :" + Environment.getExternalStorageDirectory() + " unavailable");
			}
		} catch (SQLiteException e) { // DB 损毁时恢复
			PDLog.e(e);
			new File(DB_PATH + mDB_name).delete();

			SharedPreferences sharedPreferences = context.getSharedPreferences(DB_VERSION_SP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("version", 0);
			editor.apply();
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
		}
		return false;
	}

    public void deleteAcc() {
        mDatabase.execSQL(deleteAccTable.toString());
    }

	/**
	 * Copies at most the five newest rows through the six-column query, drops the table and
	 * recreates it with account_type. The rows are then re-added through insert, which gives each
	 * one state 1, the current time and an empty account type. Where two saved rows share a user
	 * id, insert keeps the first one added, which is the older row.
	 */
	private boolean updateTable() {
		try {
			accList = pdAccDao.selectListOld(5);
			deleteAcc();
			createAccTable();
			if (accList != null){
				// oldest first, so the newest account also gets the newest time again
				for (int i = accList.size() - 1; i >= 0; i--) {
					pdAccDao.insert(accList.get(i));
				}
			}
			return true;
		} catch (Exception e) {
			PDLog.e(e);
			return false;
		}
	}

	private void createAccTable() {
		mDatabase.execSQL(createAccTable.toString());
	}

	/**
	 * Opens a new connection on each call. The DAO closes it after its single statement.
	 */
	public SQLiteDatabase getWriteableDatabase() {
		return SQLiteDatabase.openDatabase(DB_PATH + mDB_name, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public SQLiteDatabase getReadDatabase() {
		return SQLiteDatabase.openDatabase(DB_PATH + mDB_name, null, SQLiteDatabase.OPEN_READONLY);
	}

    public boolean isStorageAvailable() {
        return true;
    }
}
