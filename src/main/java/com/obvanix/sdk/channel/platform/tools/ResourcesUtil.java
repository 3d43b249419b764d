/*
 * Resolves resource ids by name at runtime against the application's own package, so callers can
 * find layouts, drawables, strings and other resources without compile-time R references. init
 * must run first to capture the package name and Resources; every getter reads those static fields
 * and throws NullPointerException before that. Plain resource types go through
 * Resources.getIdentifier, which returns 0 for an unknown name, while styleable int arrays are
 * found by reflecting on the generated R class.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.content.res.Resources;

/**
 * sdk资源都要通过此工具类装载
 */
public class ResourcesUtil {
    /**
     * Shared by all static getters and set once by init from the application context, so no
     * Activity is held here.
     */
    private static Resources mResources;
    private static String mPackageName;
    private static ResourcesUtil mResourcesUtil = new ResourcesUtil();
    public static ResourcesUtil getInstance(){
        return mResourcesUtil ;
    }

    private ResourcesUtil(){

    }
    //初始化
    public static void init(Context context){
        // Once both fields are set, repeat calls keep the first package and Resources.
        if(mPackageName!=null && mResources!=null){
            PlatformLog.d("ResourcesUtil init start ,set context");
            return ;
        }
        PlatformLog.d("ResourcesUtil init start ,set context");
        mPackageName = context.getApplicationContext().getPackageName() ;
        mResources = context.getApplicationContext().getResources() ;
    }
    //获取layout
    public static int getLayout(String name) {
        return mResources.getIdentifier(name, "layout", mPackageName);
    }

    //get drawable
    public static int getDrawable(String name) {
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
    //get string
    public static int getString(String name) {
        return mResources.getIdentifier(name, "string", mPackageName);
    }
    public static int getId(String name) {
        return mResources.getIdentifier(name, "id", mPackageName);
    }
    public static int getStyle(String name) {
        return mResources.getIdentifier(name, "style", mPackageName);
    }
    public static int getArray(String name) {
        return mResources.getIdentifier(name, "array", mPackageName);
    }
    public static int getColor(String name){
        return mResources.getIdentifier(name, "color", mPackageName);
    }
    public static int getDimen(String name){
        return mResources.getIdentifier(name, "dimen", mPackageName);
    }
    public static int getAnim(String name){
        return mResources.getIdentifier(name, "anim", mPackageName);
    }
    public static int getStyleable(String name){
        return mResources.getIdentifier(name, "styleable", mPackageName);
    }

    public static int[] getStyleableArray(String string){
        // getIdentifier can only return a single int, so styleable arrays are read from the R
        // class by reflection instead.
        return getResourceIDsByName(string,"styleable",mPackageName) ;
    }
    private static  int[] getResourceIDsByName(String resName,String resType, String packageName) {
        int[] resIDs = null;//结果
        try {
            // 得到该项目的R class
            Class rClass = Class.forName(packageName + ".R");
            Class[] classes = rClass.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                String[] nameParts = classes[i].getName().split("\\$");
                if (nameParts.length >= 2 && nameParts[1].equals(resType)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // The field is static, so the object passed to get is ignored. A missing type class
            // leaves the result null, and a missing or non-array field throws, is logged and also
            // gives null.
            if (desireClass != null)
                resIDs = (int[]) desireClass.getField(resName).get(resName);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return resIDs;
    }

}
