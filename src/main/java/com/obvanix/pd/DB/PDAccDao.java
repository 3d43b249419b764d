/*
 * Keeps login account records in one SQLite table and reads them back as PdAccBean objects. Each
 * query or update method takes this instance's read or write lock, opens a new connection through
 * PDDBHelper, runs one statement and closes the connection again. Exceptions are logged and
 * swallowed, so callers get false, an empty list, an empty bean or no change instead of an error.
 * Rows are read back newest first by time_stamp, and the row with state 1 counts as the logged-in
 * account.
 */
package com.obvanix.pd.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDAccDao {

	public static final String TABLE_NAME = "pd_acc";

	public static class Properties {
		/**
		 * ALL gives the seven columns in the order that inserts bind as 1 to 7 and that cursors
		 * read as indexes 0 to 6. ALLOld drops account_type so selectListOld can read a table
		 * without that column.
		 */
		public static final String ALL = "acc,token,userid,state,time_stamp,type,account_type";
		public static final String ALLOld = "acc,token,userid,state,time_stamp,type";
		public static final String ACC = "acc";
		public static final String TOKEN = "token";
		public static final String USERID = "userid";
		public static final String STATE = "state";
		public static final String TIME_STAMP = "time_stamp";
		public static final String TYPE = "type";
		public static final String ACCOUNTYPE = "account_type";
		public static final String ID = "_id";
	}

	private PDDBHelper mHelper;

	/**
	 * A single lock per DAO instance, so it orders only the calls made through this object.
	 */
	private ReadWriteLock mLock = new ReentrantReadWriteLock();
	private Lock mReadLock = mLock.readLock();
	private Lock mWriteLock = mLock.writeLock();
	public PDAccDao(PDDBHelper helper) {
		mHelper = helper;
	}

	/**
	 * Counts rows with this user id and returns true for one or more. A null id makes bindString
	 * throw, which is caught here, so null and any database error both come back as false.
	 */
	public boolean contain(String userID) {
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		mReadLock.lock();
		try {
			database = mHelper.getReadDatabase();
			statement = database.compileStatement("SELECT COUNT (1) FROM "+ TABLE_NAME + " WHERE " + Properties.USERID + " = ?");
			statement.bindString(1, userID);
			return statement.simpleQueryForLong() != 0;
		} catch (Exception e) {
			PDLog.e(e);
			return false;
		} finally {
			mReadLock.unlock();
			closeSafely(database, statement);
		}
	}

	public boolean insert(PdAccBean bean) {
		// The duplicate check runs under its own read lock and releases it before the write lock
		// is taken, so an existing user id returns false without opening a write connection.
		if (contain(bean.getmUserID())) {
			return false;
		}
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		mWriteLock.lock();
		try {
			database = mHelper.getWriteableDatabase();
			statement = database.compileStatement("INSERT INTO " + TABLE_NAME + " (" + Properties.ALL + ") VALUES (?,?,?,?,?,?,?)");
			statement.bindString(1, bean.getmAcc());
			statement.bindString(2, bean.getmToken());
			statement.bindString(3, bean.getmUserID());
			statement.bindLong(4, 1); // 最新的设为登录狀態
			statement.bindLong(5, System.currentTimeMillis());
			statement.bindString(6, bean.getmType());
			// bindString rejects null, so a missing account type is stored as an empty string.
			if (bean.getAccountType()!=null){
				statement.bindString(7, bean.getAccountType());
			}else {
				statement.bindString(7, "");
			}

			long rowID = statement.executeInsert();
			// executeInsert returns -1 when SQLite inserts no row, which becomes false here.
			return rowID != -1;
		} catch (Exception e) {
			PDLog.e(e);
			return false;
		} finally {
			mWriteLock.unlock();
			closeSafely(database, statement);
		}
	}

	/**
	 * A null bean deletes every row in the table; otherwise only the rows with the bean's user id
	 * are deleted.
	 */
	public void delete(PdAccBean bean) {
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		mWriteLock.lock();
		try {
			database = mHelper.getWriteableDatabase();
			if (bean != null) {
				statement = database.compileStatement("DELETE FROM "+ TABLE_NAME + " WHERE " + Properties.USERID + " = ?");
				statement.bindString(1, bean.getmUserID());
			} else {
				statement = database.compileStatement("DELETE FROM " + TABLE_NAME);
			}
			statement.execute();
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			mWriteLock.unlock();
			closeSafely(database, statement);
		}
	}

	/**
	 * Returns rows newest first. A limit of -1 means no limit, and any other value is appended as
	 * text, so a limit of 5 gives "... DESC LIMIT 5". If an exception occurs part way through, the
	 * list keeps the beans read before it.
	 */
	public List<PdAccBean> selectList(int limit) {
		mReadLock.lock();
		List<PdAccBean> beans = new ArrayList<PdAccBean>();
		SQLiteDatabase database = null;
		try {
			database = mHelper.getWriteableDatabase();
			String sql;
			if (limit != -1) {
				sql = ("SELECT " + Properties.ALL + " FROM " + TABLE_NAME + " ORDER BY " + Properties.TIME_STAMP + " DESC LIMIT " + limit);
			} else {
				sql = ("SELECT " + Properties.ALL + " FROM " + TABLE_NAME + " ORDER BY " + Properties.TIME_STAMP + " DESC");
			}
			Cursor cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				PdAccBean bean = new PdAccBean();
				bean.setmAcc(cursor.getString(0));
				bean.setmToken(cursor.getString(1));
				bean.setmUserID(cursor.getString(2));
				bean.setmState(cursor.getInt(3));
				bean.setmTimeStamp(cursor.getLong(4));
				bean.setmType(cursor.getString(5));
				// A null account_type column is mapped to an empty string, so beans from this
				// method never carry a null account type.
				if (cursor.getString(6) != null) {
					bean.setAccountType(cursor.getString(6));
				} else {
					bean.setAccountType("");
				}
				beans.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, null);
			mReadLock.unlock();
		}
		return beans;
	}

	/**
	 * Same as selectList but reads only the six ALLOld columns, so the account type on each bean
	 * is left unset. The helper uses it to copy rows across a schema change.
	 */
	public List<PdAccBean> selectListOld(int limit) {
		mReadLock.lock();
		List<PdAccBean> beans = new ArrayList<PdAccBean>();
		SQLiteDatabase database = null;
		try {
			database = mHelper.getWriteableDatabase();
			String sql;
			if (limit != -1) {
				sql = ("SELECT " + Properties.ALLOld + " FROM " + TABLE_NAME + " ORDER BY " + Properties.TIME_STAMP + " DESC LIMIT " + limit);
			} else {
				sql = ("SELECT " + Properties.ALLOld + " FROM " + TABLE_NAME + " ORDER BY " + Properties.TIME_STAMP + " DESC");
			}
			Cursor cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				PdAccBean bean = new PdAccBean();
				bean.setmAcc(cursor.getString(0));
				bean.setmToken(cursor.getString(1));
				bean.setmUserID(cursor.getString(2));
				bean.setmState(cursor.getInt(3));
				bean.setmTimeStamp(cursor.getLong(4));
				bean.setmType(cursor.getString(5));
				beans.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, null);
			mReadLock.unlock();
		}
		return beans;
	}

	/**
	 * With a token, this rewrites the row for the bean's user id with preState, the bean's fields
	 * and the current time. Without a token, it only sets state to preState on every row, so
	 * updateState(0, bean) with a null token marks all accounts as state 0.
	 */
	public void updateState(int preState, PdAccBean bean) {
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		mWriteLock.lock();
		try {
			database = mHelper.getWriteableDatabase();
			if (bean.getmToken() != null) {
				statement = database.compileStatement("UPDATE " + TABLE_NAME+ " SET " + Properties.STATE + " = ? ," + Properties.ACC + " = ? ," + Properties.TOKEN + " = ? ," + Properties.USERID + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TIME_STAMP+ " = ? WHERE " + Properties.USERID + " = ?");
				statement.bindLong(1, preState);
				statement.bindString(2, bean.getmAcc());
				statement.bindString(3, bean.getmToken());
				statement.bindString(4, bean.getmUserID());
				if (bean.getAccountType() != null) {
					statement.bindString(5, bean.getAccountType());
				} else {
					statement.bindString(5, "");
				}
				statement.bindLong(6, System.currentTimeMillis());
				// The WHERE clause uses the same user id bound to parameter 4, so userid is
				// rewritten with its own value.
				statement.bindString(7, bean.getmUserID());
				statement.execute();
			} else {
				statement = database.compileStatement("UPDATE " + TABLE_NAME+ " SET " + Properties.STATE + " = ?");
				statement.bindLong(1, preState);
				statement.execute();
			}
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, statement);
			mWriteLock.unlock();
		}
	}

	/**
	 * Returns the newest row with state 1. If no row matches or the query fails, a new empty
	 * PdAccBean is returned rather than null.
	 */
	public PdAccBean getLoginBean() {
		mReadLock.lock();
		PdAccBean bean = new PdAccBean();
		SQLiteDatabase database = null;
		try {
			database = mHelper.getWriteableDatabase();
			String sql;
			sql = ("SELECT " + Properties.ALL + " FROM " + TABLE_NAME+ " WHERE " + Properties.STATE + " = 1 ORDER BY " + Properties.TIME_STAMP+ " DESC LIMIT 1");
			Cursor cursor = database.rawQuery(sql, null);

			// LIMIT 1 means this loop runs at most once.
			while (cursor.moveToNext()) {
				bean = new PdAccBean();
				bean.setmAcc(cursor.getString(0));
				bean.setmToken(cursor.getString(1));
				bean.setmUserID(cursor.getString(2));
				bean.setmState(cursor.getInt(3));
				bean.setmTimeStamp(cursor.getLong(4));
				bean.setmType(cursor.getString(5));
				if (cursor.getString(6) != null) {
					bean.setAccountType(cursor.getString(6));
				} else {
					bean.setAccountType("");
				}
			}
			cursor.close();
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, null);
			mReadLock.unlock();
		}
		return bean;
	}

	/**
	 * Like getLoginBean but ignores state, so it returns the newest row of any state, or an empty
	 * bean.
	 */
	public PdAccBean getLastLoginBean() {
		mReadLock.lock();
		PdAccBean bean = new PdAccBean();
		SQLiteDatabase database = null;
		try {
			database = mHelper.getWriteableDatabase();
			String sql;
			sql = ("SELECT " + Properties.ALL + " FROM " + TABLE_NAME + "  ORDER BY " + Properties.TIME_STAMP+ " DESC LIMIT 1");
			Cursor cursor = database.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				bean = new PdAccBean();
				bean.setmAcc(cursor.getString(0));
				bean.setmToken(cursor.getString(1));
				bean.setmUserID(cursor.getString(2));
				bean.setmState(cursor.getInt(3));
				bean.setmTimeStamp(cursor.getLong(4));
				bean.setmType(cursor.getString(5));
				if (cursor.getString(6) != null) {
					bean.setAccountType(cursor.getString(6));
				} else {
					bean.setAccountType("");
				}
			}
			cursor.close();
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, null);
			mReadLock.unlock();
		}
		return bean;
	}

	/**
	 * Chooses the rows to update by the first non-null key on the bean: the user id, then the
	 * token, and otherwise the type. Unlike insert and updateState, the account type is bound
	 * without an empty-string fallback.
	 */
	public void BindCn(int preState, PdAccBean bean) {
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		mWriteLock.lock();
		try {
			database = mHelper.getWriteableDatabase();
			if (bean.getmUserID() != null) {
				statement = database.compileStatement("UPDATE " + TABLE_NAME+ " SET " + Properties.STATE + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TOKEN + " = ? ," + Properties.USERID + " = ? ," + Properties.TIME_STAMP+ " = ?," + Properties.ACC + " = ? WHERE " + Properties.USERID + " = ?");
				statement.bindLong(1, preState);
				statement.bindString(2, bean.getAccountType());
				statement.bindString(3, bean.getmToken());
				statement.bindString(4, bean.getmUserID());
				statement.bindLong(5, System.currentTimeMillis());
				statement.bindString(6, bean.getmAcc());
				statement.bindString(7, bean.getmUserID());
				statement.execute();
			} else if (bean.getmToken() != null) {
				statement = database.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TOKEN + " = ? ," + Properties.USERID + " = ? ," + Properties.TIME_STAMP + " = ?," + Properties.ACC + " = ? WHERE " + Properties.TOKEN + " = ?");
				statement.bindLong(1, preState);
				statement.bindString(2, bean.getAccountType());
				statement.bindString(3, bean.getmToken());
				statement.bindString(4, bean.getmUserID());
				statement.bindLong(5, System.currentTimeMillis());
				statement.bindString(6, bean.getmAcc());
				statement.bindString(7, bean.getmToken());
				statement.execute();
			} else {
				// This branch matches on type, so every row of that type gets the same state,
				// account type and acc. Token, user id and time are left unchanged.
				statement = database.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE + " = ? ," + Properties.ACCOUNTYPE  + " = ? ," + Properties.ACC + " = ? WHERE " + Properties.TYPE + " = ?");
				statement.bindLong(1, preState);
				statement.bindString(2, bean.getAccountType());
				statement.bindString(3, bean.getmAcc());
				statement.bindString(4, bean.getmType());
				statement.execute();
			}
		} catch (Exception e) {
			PDLog.e(e);
		} finally {
			closeSafely(database, statement);
			mWriteLock.unlock();
		}
	}

	/**
	 * Either argument may still be null when a call fails before opening the connection or
	 * compiling the statement, so each is checked before it is closed.
	 */
	private void closeSafely(SQLiteDatabase database, SQLiteStatement statement) {
		if (database != null) {
			database.close();
		}
		if (statement != null) {
			statement.close();
		}
	}
}
