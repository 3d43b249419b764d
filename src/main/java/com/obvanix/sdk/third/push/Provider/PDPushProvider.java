/*
 * Exposes the push database through a content provider: onCreate builds an authority from the app
 * package name plus AUTH_PRIX and gets a PDPushSQLiteHelper. query, insert, delete and update pass
 * their selection, values and sort order straight to that helper and do not read the uri argument.
 * PDPushResolverHelper is the caller: it builds the same authority string, so both sides reach one
 * table.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;

public class PDPushProvider extends ContentProvider {
    public static final String TAG = "PDPushProvider";

    private PDPushSQLiteHelper mPDPushSQLiteHelper;
    private String mPackageName;


    //内容提供者所使用的URI Matcher
    private final static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    //推送表对应的URI匹配码
    private static final int URI_PDPUSH = 10;

    public final static String STR_GET_PULLUP = "pullupxg";

    /**
     * Static and null until initProvider runs; it then holds the package name plus AUTH_PRIX, e.g.
     * package "com.example.game" gives "com.example.game.AUTH_PDPUSH".
     */
    public static String AUTHORITY = null;
    /**
     * PDPushResolverHelper appends this same suffix to the package name to form its content URI,
     * so changing it here changes both sides.
     */
    public static final String AUTH_PRIX =  ".AUTH_PDPUSH";

    private Context mContext = null;

    /**
     * This method is only called when the provider is first created
     *
     */
    @Override
    public boolean onCreate() {
        // All data methods use mPDPushSQLiteHelper, so this setup must run before any of them is
        // called.
        initProvider();
        return false;
    }

    /**
     * 初始化服务然后放置在onCreate中，
     * 其只会在该类第一次创建的时候被调用
     *
     */
    private void initProvider() {
        // Uses the application context rather than the provider's own, and reuses it for the
        // helper and the package name.
        mContext = getContext().getApplicationContext();
        mPDPushSQLiteHelper = PDPushSQLiteHelper.getInstance(mContext);
        mPackageName = mContext.getPackageName();
        AUTHORITY = mPackageName + AUTH_PRIX;
        //将URI_PDPUSH与packagename匹配
        mUriMatcher.addURI(AUTHORITY, "#", URI_PDPUSH);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The uri argument is not checked, so any URI under this provider's authority reads the
        // same table.
        return mPDPushSQLiteHelper.query(projection, selection,
                selectionArgs, sortOrder);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        mPDPushSQLiteHelper.insert(values);
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        mPDPushSQLiteHelper.delete(selection, selectionArgs);
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        mPDPushSQLiteHelper.update(values, selection, selectionArgs);
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

}
