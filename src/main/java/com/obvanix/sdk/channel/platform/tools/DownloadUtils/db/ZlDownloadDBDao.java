/*
 * Persists download progress in a SQLite database so an interrupted download can resume. One table
 * holds a row per download, keyed by its URL; the other holds a row per download thread with its
 * byte range and progress, linked by the url column and given its own autoincrement id. One
 * instance exists per process, built from the application context, and every public method is
 * synchronized on it, so reads and writes from download threads run one at a time.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录（断点续传）：应用信息与各线程的已下载进度
 */
public class ZlDownloadDBDao {
    private static final String DB_NAME = "zl_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_APP = "download_app_info";
    private static final String TABLE_THREAD = "download_thread_info";

    private static ZlDownloadDBDao sInstance;
    private final SQLiteOpenHelper mHelper;

    private ZlDownloadDBDao(Context context) {
        // Tables are created when the database file is first opened and does not yet exist.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_APP + " (download_url TEXT PRIMARY KEY, package_id TEXT,"
                        + " app_size INTEGER, complete_size INTEGER, download_status INTEGER)");
                db.execSQL("CREATE TABLE " + TABLE_THREAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, complete_size INTEGER, url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized ZlDownloadDBDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZlDownloadDBDao(context);
        }
        return sInstance;
    }

    public synchronized boolean isDownloadAppInfoExist(String url) {
        return count(TABLE_APP, "download_url=?", url) > 0;
    }

    /**
     * Returns null when no row matches; since download_url is the primary key there is at most
     * one. The URL argument becomes the returned object's download_url.
     */
    public synchronized ZlDownloadAppInfo getDownloadAppInfoByUrl(String url) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_APP, null, "download_url=?",
                new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ZlDownloadAppInfo info = new ZlDownloadAppInfo(url);
            info.setPackage_id(cursor.getString(cursor.getColumnIndexOrThrow("package_id")));
            info.setApp_size(cursor.getInt(cursor.getColumnIndexOrThrow("app_size")));
            info.setCompleteSize(cursor.getInt(cursor.getColumnIndexOrThrow("complete_size")));
            info.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow("download_status")));
            return info;
        } finally {
            cursor.close();
        }
    }

    public synchronized void saveDownloadAppInfos(ZlDownloadAppInfo info) {
        // Replaces any row with the same download_url, so saving twice keeps one row holding the
        // latest values.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE_APP, null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Changes only an existing row; for an unknown URL nothing is written and no row is inserted.
     */
    public synchronized void updateDownloadAppInfo(ZlDownloadAppInfo info) {
        mHelper.getWritableDatabase().update(TABLE_APP, toValues(info), "download_url=?",
                new String[]{info.getDownload_url()});
    }

    public synchronized boolean isDownloadThreadInfoExist(String url) {
        return count(TABLE_THREAD, "url=?", url) > 0;
    }

    public synchronized List<ZlDownloadThreadInfo> getDownloadThreadInfos(String url) {
        List<ZlDownloadThreadInfo> infos = new ArrayList<>();
        // Columns are requested in a fixed order so indexes 0 to 4 below match them; rows come
        // back sorted by thread_id, and the list is empty when none exist.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_THREAD,
                new String[]{"thread_id", "start_pos", "end_pos", "complete_size", "url"},
                "url=?", new String[]{url}, null, null, "thread_id");
        try {
            while (cursor.moveToNext()) {
                infos.add(new ZlDownloadThreadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    /**
     * Inserts every entry in one transaction: if any insert throws, endTransaction runs without
     * setTransactionSuccessful and all of them roll back. No constraint blocks a repeated
     * thread_id and url pair, so saving the same list twice doubles the rows.
     */
    public synchronized void saveDownloadThreadInfos(List<ZlDownloadThreadInfo> infos) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ZlDownloadThreadInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("thread_id", info.getThreadId());
                values.put("start_pos", info.getStartPos());
                values.put("end_pos", info.getEndPos());
                values.put("complete_size", info.getCompeleteSize());
                values.put("url", info.getUrl());
                db.insert(TABLE_THREAD, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets complete_size to the given absolute value, not an increment, on every row matching both
     * thread id and URL.
     */
    public synchronized void updateDownloadThreadInfo(int threadId, int compeleteSize, String url) {
        ContentValues values = new ContentValues();
        values.put("complete_size", compeleteSize);
        mHelper.getWritableDatabase().update(TABLE_THREAD, values, "thread_id=? AND url=?",
                new String[]{String.valueOf(threadId), url});
    }

    /**
     * Removes only the thread rows; the app row for the URL stays.
     */
    public synchronized void delDownloadThreadInfoByUrl(String url) {
        mHelper.getWritableDatabase().delete(TABLE_THREAD, "url=?", new String[]{url});
    }

    /**
     * COUNT(*) returns one row even when nothing matches, so the 0 fallback covers only an empty
     * cursor.
     */
    private long count(String table, String where, String arg) {
        Cursor cursor = mHelper.getReadableDatabase().query(table, new String[]{"COUNT(*)"}, where,
                new String[]{arg}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps all five columns, including the key, so it serves both the replacing insert and the
     * update.
     */
    private static ContentValues toValues(ZlDownloadAppInfo info) {
        ContentValues values = new ContentValues();
        values.put("download_url", info.getDownload_url());
        values.put("package_id", info.getPackage_id());
        values.put("app_size", info.getApp_size());
        values.put("complete_size", info.getCompleteSize());
        values.put("download_status", info.getDownloadStatus());
        return values;
    }
}
