/*
 * Static bridge to the native pdplatform library, loaded when the class is first initialized, plus
 * Java helpers that Base64-encode native results and fingerprint the installed APK. initManger
 * must first be called with a non-null context; until then getActivityInfo, getApkCode, getFile
 * and getApkMetaInfMd5 log and return an empty string. getApkMetaInfMd5 hashes the non-empty
 * META-INF entries and AndroidManifest.xml and caches the combined string in a static field for
 * later calls.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.MD5Utils;

import java.util.Enumeration;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FWLUtil {
    private static String tag = "JNI_manger";
    private static Context mContext;
    private static String apkMetaInfMd5;
    private static String manifestMd5;

    static {
        // Runs once at class initialization; if the library cannot be loaded, the class fails to
        // initialize and none of its methods can be used.
        System.loadLibrary("pdplatform");
    }

    public static void callBack(){
        Log.d(tag,"find been traced ,just report");
        // Uses the MBIServiceManager context, not mContext, so it works even before initManger.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"10","");
    }

    public static void initManger(Context context){
        // A null context is ignored, so an earlier context stays in place.
        if(context!=null){
            mContext = context;
        }
    }

    public static native int startNativeThread();

    public static native String stringFromJNI();

    public static native boolean isKeySet();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getActivityInfo(String packgeName){
        if(mContext==null){
            Log.d(tag,"mcontext is null");
            return "";
        }
        byte[] code = getActivity(mContext,packgeName);
        String base64_code = Base64.encodeToString(code,Base64.DEFAULT);
        //去除空白字符
        base64_code = base64_code.replaceAll("[\\s*\t\n\r]", "");
        return base64_code;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getApkCode(){
        if(mContext==null){
            Log.d(tag,"mcontext is null");
            return "";
        }

        return Integer.toString(getCode(mContext));
    }

    public static native byte []getKey(Context context, String channel);
    public static native byte []getActivity(Context context, String channel);
    public static native int getCode(Context context);

    public static native void getHttpKey(String game,String versionCode,String app,String channel,char c);

    public static native byte []getEncrptCodeString(String str_code);

    public static native byte []getDecrptString(byte [] input_code);


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getFile(String packgeName){
        if(mContext==null){
            Log.d(tag,"mcontext is null");
            return "";
        }
        byte[] code = getKey(mContext,packgeName);
        // Unlike getActivityInfo, this keeps the line breaks that Base64.DEFAULT inserts.
        String base64_code = Base64.encodeToString(code,Base64.DEFAULT) ;//0: 正常Base64编码算法

        return base64_code;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static  String getDecrpt(byte[] code){
        String raw_code = "";
        byte[] inputcode = getDecrptString(code);
        try {
            // Decodes with the platform default charset.
            raw_code = new String(inputcode);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(tag,"getDecrpt byte to string error!");
            return raw_code;
        }
        return raw_code;
    }



    //获取META-INF文件与AndroidManifest.xml的MD5
    public static String getApkMetaInfMd5() {
        if (mContext == null) {
            Log.d(tag,"mcontext is null");
            return "";
        }

        String apkRootPath = mContext.getApplicationInfo().sourceDir;

        // TreeMap orders entries by name, so the combined hash does not depend on the order of
        // entries in the ZIP.
        TreeMap<String, String> maps = new TreeMap<String, String>();
        // Once computed, the value is returned from the static cache, so the APK is scanned at
        // most once per process.
        if (!TextUtils.isEmpty(apkMetaInfMd5)) {
            return apkMetaInfMd5;
        }

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkRootPath);
            Enumeration<?> entryEnum = zipFile.entries();
            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entryEnum.nextElement();
                String zipEntryName = zipEntry.getName();
                if (zipEntryName.startsWith("META-INF/")) {
                    // Entries with size zero, or with size -1 when unknown, are skipped.
                    if (zipEntry.getSize() > 0) {
                        String md5 = MD5Utils.getInputStreamMD5StringFor16(zipFile.getInputStream(zipEntry));
                        maps.put(zipEntryName, md5);
                    }
                } else if (zipEntryName.equals("AndroidManifest.xml")) {
                    // manifestMd5 is static and is filled only once.
                    if (zipEntry.getSize() > 0 && TextUtils.isEmpty(manifestMd5)) {
                        manifestMd5 = MD5Utils.getInputStreamMD5StringFor16(zipFile.getInputStream(zipEntry));
                    }
                }
            }
        } catch (Exception e) {
            // Any read error is printed, and the hashes gathered so far are still combined below.
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        StringBuffer strLog = new StringBuffer();
        Set<String> sets = maps.keySet();
        for (String key : sets) {
            String md5 = maps.get(key);
            strLog.append(md5);
            // The separator goes only between hashes, e.g. h1, h2 and h3 join as h1_h2_h3.
            if (!key.equals(maps.lastKey())) {
                strLog.append("_");
            }
        }
        String allMd5 = MD5Utils.getMD5StringFor16(strLog.toString());
        // The result is the manifest hash, an underscore, then the hash of the joined META-INF
        // hashes.
        apkMetaInfMd5 = manifestMd5 + "_" + allMd5;
        Log.d("fwltest", "buff ："+strLog.toString());
        Log.d("fwltest", "MD5 ："+apkMetaInfMd5);

        return apkMetaInfMd5;
    }

}
