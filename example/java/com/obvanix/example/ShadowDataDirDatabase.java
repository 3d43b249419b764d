package com.obvanix.example;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

/**
 * Plays the device's app data directory for databases opened by path: on a device
 * /data/data/&lt;package&gt;/ is the app's own directory; on this host it is the directory Robolectric
 * gives the app (Context.getDataDir()). Registered in robolectric.properties.
 */
@Implements(SQLiteDatabase.class)
public class ShadowDataDirDatabase {

    @Implementation
    protected static SQLiteDatabase openOrCreateDatabase(String path, SQLiteDatabase.CursorFactory factory) {
        return reflector(DatabaseReflector.class).openOrCreateDatabase(onHost(path), factory);
    }

    @Implementation
    protected static SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags) {
        return reflector(DatabaseReflector.class).openDatabase(onHost(path), factory, flags);
    }

    /** The host path of a path under /data/data/&lt;package&gt;/; other paths unchanged. */
    public static String onHost(String path) {
        Context app = RuntimeEnvironment.getApplication();
        String device = "/data/data/" + app.getPackageName() + "/";
        return path.startsWith(device) ? new File(app.getDataDir(), path.substring(device.length())).getPath() : path;
    }

    @ForType(SQLiteDatabase.class)
    interface DatabaseReflector {
        @Static
        @Direct
        SQLiteDatabase openOrCreateDatabase(String path, SQLiteDatabase.CursorFactory factory);

        @Static
        @Direct
        SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags);
    }
}
