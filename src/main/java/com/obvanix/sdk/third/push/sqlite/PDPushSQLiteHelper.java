/*
 * Opens the local push database as one shared SQLiteOpenHelper per process. It is created on the
 * first getInstance call, and that first context is reused afterwards. The database and its only
 * table are both named by PD_PUSH_DATABASE_NAME, which query, insert and delete pass as the table
 * name. Rows hold an autoincrement id, a title, a content text and a time stored as INTEGER.
 */
package com.obvanix.sdk.third.push.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushSQLiteHelper extends SQLiteOpenHelper {
    public static final String PD_PUSH_DATABASE_NAME="pdpush";
    private static final int SCHEMA_VERSION=1;
    public static String PUSH_ID="_id";
    public static String PUSH_TITLE="title";
    public static String PUSH_CONTENT="content";
    public static String PUSH_TIME="time";

    /**
     * Executed once, from onCreate, when the database does not yet exist.
     */
    String CREATETABLE = "create table pdpush"
            +"("+PUSH_ID+" integer Primary Key autoincrement,"
            +PUSH_TITLE+" varchar(100),"+PUSH_CONTENT+" varchar(255),"+PUSH_TIME+" INTEGER)";
    String DeleteTABLE = "delete from pdpush";

    private static PDPushSQLiteHelper instance;
        public static PDPushSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PDPushSQLiteHelper(context);
        }
        return instance;
    }

    private PDPushSQLiteHelper(Context context) {
            super(context,PD_PUSH_DATABASE_NAME,null,SCHEMA_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATETABLE);
    }

    /**
     * Does nothing, so raising SCHEMA_VERSION alone would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come back ordered by the time column, ascending, with no grouping or having
        // applied.
        return db.query(PD_PUSH_DATABASE_NAME,projection, selection, selectionArgs, null, null, PUSH_TIME);
    }

    /**
     * 插入数据，失败时只记录日志
     * @param contentProvider 要插入的数据
     * @return 始终为 null
     */
    public Uri insert(ContentValues contentProvider) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing PUSH_TIME as the null-column hack lets an empty ContentValues still insert a
        // row, with its time set to NULL.
        long rowID = db.insert(PD_PUSH_DATABASE_NAME, PUSH_TIME, contentProvider);

        if(rowID == -1L ) {
            PushLog.e(PD_PUSH_DATABASE_NAME+" 插入失败");
        }
        return null;
    }

    public int update(@Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        // Changes no rows.
        return 0;
    }

    /**
     * 可以指定资源的参数来删除某条记录，也可以一次性将整张表的所有内容都删除掉
     * @param where 过滤条件 (where条件是 null 的时候表示全部数据)
     * @param selArg 查询的时候where关键词的有效参数
     * @return 始终为 0
     */
    public int delete(@Nullable String where, @Nullable String[] selArg) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PD_PUSH_DATABASE_NAME, where, selArg);
        return 0;
    }
}
