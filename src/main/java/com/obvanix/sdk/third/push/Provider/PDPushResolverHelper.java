package com.obvanix.sdk.third.push.Provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.ArrayList;
import java.util.List;

public class PDPushResolverHelper {
    /**
     * Static, so shared by every instance and replaced on each construction.
     */
    private static Uri PDPUSH_URI;

    private static ContentResolver contentResolver;

    public PDPushResolverHelper(Context context){
        contentResolver = context.getContentResolver();

        String uri_path = "content://" + context.getPackageName() + PDPushProvider.AUTH_PRIX;
        PushLog.d("uri_path is :" + uri_path);
        PDPUSH_URI = Uri.parse(uri_path);
    }
    /**
     * Deletes each row whose time is at or before outTime: with outTime 1000, rows at 900 and 1000
     * go and a row at 1001 stays.
     */
    public void deleteOutTimeNotify(Long outTime){
        String where = String.format("%s <= ? ", PDPushSQLiteHelper.PUSH_TIME);
        String[] args = {String.valueOf(outTime)};
        contentResolver.delete(PDPUSH_URI,where,args);
    }
    /**
     * Only title, content and time are written; the id of info is not put into the values.
     */
    public void addNotifyItem(PDPushDAO info){
        ContentValues values = new ContentValues();
        values.put(PDPushSQLiteHelper.PUSH_TITLE, info.getTitle());
        values.put(PDPushSQLiteHelper.PUSH_CONTENT,info.getContent());
        values.put(PDPushSQLiteHelper.PUSH_TIME,info.getTime());
        contentResolver.insert(PDPUSH_URI,values);
    }
    /**
     * Both conditions must hold, so a row with the same time but a different id stays.
     */
    public void deleteSelectNotify(PDPushDAO info){
        String where = String.format("%s = ? and %s = ?",
                PDPushSQLiteHelper.PUSH_TIME,
                PDPushSQLiteHelper.PUSH_ID);
        String[] args = {String.valueOf(info.getTime()),
                String.valueOf(info.getId())};
        contentResolver.delete(PDPUSH_URI,where,args);
    }
    public void deleteAllNotifys(){
        String where = "";
        String[] args = {};
        contentResolver.delete(PDPUSH_URI,where,args);
    }
    /**
     * Returns the earliest row at or after curTime, or null if none matches or the query fails;
     * e.g. rows at 100 and 200 with curTime 150 give the row at 200.
     */
    public PDPushDAO getNextPushNotify(Long curTime){
        PDPushDAO info = null;
        Cursor cursor = null;
        String[] projection = {
                PDPushSQLiteHelper.PUSH_TITLE,
                PDPushSQLiteHelper.PUSH_CONTENT,
                PDPushSQLiteHelper.PUSH_TIME,
                PDPushSQLiteHelper.PUSH_ID
        };
        String where = String.format("%s >= ? ", PDPushSQLiteHelper.PUSH_TIME);
        String[] args = {String.valueOf(curTime)};
        try{
            //通过 PDPUSH_URI 由contentResolver查询时，会回调 PDPushProvider的对应方法
            cursor  = contentResolver.query(PDPUSH_URI,projection,where,args,PDPushSQLiteHelper.PUSH_TIME);

            // A null cursor throws here; the catch logs it and null is returned.
            while(cursor.moveToNext()){
                PushLog.d("find cursor!");
                info = new PDPushDAO();
                info.setContent(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_CONTENT)));
                info.setTitle(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TITLE)));
                info.setTime(cursor.getLong(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TIME)));
                info.setId(cursor.getInt(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_ID)));
                // Stops after the first row, so only the soonest match is kept.
                break;
            }
        }catch (Exception e){
            PushLog.e("query 推送失败");
            PushLog.e(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return info;
    }

    /**
     *
     * @param startTime     单位：毫秒
     * @param endTime       单位：毫秒
     */
    public List<PDPushDAO> queryNeedPushNotify(Long startTime,Long endTime){
        // Collects every row with startTime <= time <= endTime (BETWEEN includes both ends), in
        // ascending time order; e.g. start 100, end 200 takes rows at 100, 150 and 200.
        Cursor cursor = null;
        List<PDPushDAO> list = new ArrayList<>();
        String[] projection = {
                PDPushSQLiteHelper.PUSH_TITLE,
                PDPushSQLiteHelper.PUSH_CONTENT,
                PDPushSQLiteHelper.PUSH_TIME,
                PDPushSQLiteHelper.PUSH_ID
        };
        String where = String.format("%s BETWEEN ?  AND ? ", PDPushSQLiteHelper.PUSH_TIME);
        String[] args = {String.valueOf(startTime),String.valueOf(endTime)};
        try{
            //通过 PDPUSH_URI 由contentResolver查询时，会回调 PDPushProvider的对应方法
            cursor  = contentResolver.query(PDPUSH_URI,projection,where,args,PDPushSQLiteHelper.PUSH_TIME);
            // A null cursor throws here, so the list comes back empty, not null.
            PlatformLog.d(cursor.toString());

            while(cursor.moveToNext()){

                PushLog.d("find cursor!");
                PDPushDAO info = new PDPushDAO();
                info.setContent(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_CONTENT)));
                info.setTitle(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TITLE)));
                info.setTime(cursor.getLong(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TIME)));
                info.setId(cursor.getInt(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_ID)));

                list.add(info);
            }
        }catch (Exception e){
            PushLog.e("query 推送失败");
            PushLog.e(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return list;
    }
}
