/*
 * Checks Android runtime permissions and walks the user through granting them with a chain of
 * dialogs, reporting the outcome through a CheckLoginPermissionCallback. A game passes a type
 * string such as "storage" to one of the Game* methods or a comma list to
 * checkAndrequestPermissionWithType; these map it to Android permission names and hand off to
 * checkAndrequestPermission. That method shows a tips dialog, and the dialog issues the system
 * request. The host activity must forward onRequestPermissionsResult and onActivityResult here,
 * which then report success, offer a retry through a warning dialog, or, on a permanent denial,
 * offer the app's settings page. All state sits on one singleton: the context and activity from
 * initPermissionUtils, which must run first, and the current PermissionInfo and callback, which
 * each new request overwrites, so only one request can be in flight at a time.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.ArrayList;

/**
 * <br> ClassName:   PermissionCheckUtils
 * <br> Description: 常用权限检查请求工具类
 */
public class PermissionCheckUtils {

    /**
     * 存储权限
     */
    public static final String PD_STORAGE_PERMISSIONS="storage";

    /**
     * 录音权限
     */
    public static final String PD_RECORD_PERMISSIONS="record";

    /**
     * Type string for the camera, accepted by both Game* methods and the comma list, and mapped to
     * Manifest.permission.CAMERA.
     */
    public static final String PD_CAMERA_PERMISSIONS="camera";


    /**
     * 日程
     */
    public static final String PD_CALENDAR_PERMISSIONS="calendar";

    /**
     * 通讯录
     */
    public static final String PD_CONTACTS_PERMISSIONS="contacts";

    /**
     * 定位
     */
    public static final String PD_LOCATION_PERMISSIONS="location";

    /**
     * 读取手机状态
     */
    public static final String PD_PHONE_PERMISSIONS="phone";

    /**
     * 传感器
     */
    public static final String PD_SENSORS_PERMISSIONS="sensors";

    /**
     * 短信的权限
     */
    public static final String PD_SMS_PERMISSIONS="sms";


    /**
     * 存储权限的请求码
     */
    public static final int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE=101401;

    /**
     * 录音权限的的请求码
     */
    public static final int PLATFORM_RECORD_PERMISSION_REQUEST_CODE=101402;

    /**
     *  全部权限的请求码
     */
    public static final int PLATFORM_ALL_PERMISSION_REQUEST_CODE=101403;

    /**
     * 照相机权限请求码
     */
    public static final int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE=101404;

    /**
     * Login request code; within this class it is only recognised and logged in
     * onRequestPermissionsResult.
     */
    public static final int PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE=101405;

    /**
     * Request code that GamecheckAndrequestPermissionWithType passes along, so its system result
     * comes back to onRequestPermissionsResult under this code.
     */
    public static final int PLATFORM_REQUESTPERMISSION_REQUEST_CODE=101406;

    /**
     * 跳转到设置页的requestcode
     */
    public static final int PLATFORM_SETTTING_PERMISSION_CODE=1987101407;

    /**
     * 存储权限
     */
    public static final String[] PLATFORM_STORAGE_PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 录音权限
     */
    public static final String[] PLATFORM_RECORD_PERMISSIONS={Manifest.permission.RECORD_AUDIO};

    /**
     * Single-entry array handed as-is to checkAndrequestPermission for the "camera" type.
     */
    public static final String[] PLATFORM_CAMERA_PERMISSIONS={Manifest.permission.CAMERA};


    /**
     * 全部所需要的权限
     */
    public static final String[] PLATFORM_ALL_PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    /**
     * 登录时所有的权限
     */
    public static final String[] PLATFORM_LOGIN_ALL_PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 单例
     */
    private static final PermissionCheckUtils  ourInstance=new PermissionCheckUtils();

    /**
     * 上下文保存
     */
    private Context mContext;

    /**
     * Host activity that owns the dialogs, requestPermissions and startActivityForResult; each
     * call to initPermissionUtils replaces it.
     */
    private Activity mActivity;

    /**
     * 储存权限是否已授权
     */
    private boolean isStorage = false;

    /**
     * 录音权限是否已授权
     */
    private boolean isRecord = false;

    /**
     * 是否需要展示警告框
     */
    private boolean isNeedShowWarning=true;


    /**
     * 警告提示框
     */
    private AlertDialog mWarningDialog;

    /**
     * 提示框
     */
    private AlertDialog mTipsDialog;

    /**
     * 弹出设置页面的提醒对话框
     */
    private AlertDialog mSettingDialog;

    /**
     * 跳转设置页时对应的权限
     */
    private String mSettingPermission;

    /**
     * 每个权限检查请求的信息对象
     */
    public class PermissionInfo{

        /**
         * 提示语
         */
        private String tips;

        /**
         * 警告语
         */
        private String warning;

        /**
         * 权限列表
         */
        private String[] permissions;

        /**
         * 回调码
         */
        private int callBackCode;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        public int getCallBackCode() {
            return callBackCode;
        }

        public void setCallBackCode(int callBackCode) {
            this.callBackCode = callBackCode;
        }

    }

    /**
     * 权限检查需要的相关信息
     */
    private PermissionInfo mPermissionInfo;

    /**
     * 权限检查信息列表
     */
    private ArrayList<PermissionInfo> mPermissionInfoList=new ArrayList<>();

    /**
     * 权限检查的回调接口
     */
    public interface CheckLoginPermissionCallback {


        /**
         * 权限检查都通过
         * @param msg
         */
        void onSuccess(String msg);

        /**
         * 权限检查失败
         * @param msg
         */
        void onFailed(String msg);

        /**
         * 从设置页返回
         * @param msg
         * @param permission
         */
        void onPermissionSetting(String msg ,String permission);

        /***
         * 玩家没有去设置页设置权限就退出了
         * @param msg
         * @param permission
         */
        void onPermissionSettingExit(String msg ,String permission);

    }

    /**
     *  权限申请的回调接口
     */
    private CheckLoginPermissionCallback mPermissionCallback;


    /**
     * 默认的权限申请回调，把结果回调给游戏
     */
    private CheckLoginPermissionCallback basePermissioncallback=new CheckLoginPermissionCallback(){

        // Default callback used by GamecheckAndrequestPermissionWithType; it reads mPermission and
        // mcustomParams at the moment the result arrives, not when the request was made.
        @Override
        public void onSuccess(String msg) {
            PlatformCallbackHandle.callBackRequestPermission(Result.SUCCESS, mPermission, mcustomParams);

        }

        @Override
        public void onFailed(String msg) {
            PlatformLog.e("msg :"+msg);
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, mPermission, mcustomParams);
        }

        // Returning from the settings page reports nothing to the game, so the game gets no result
        // for that path unless it checks again itself.
        @Override
        public void onPermissionSetting(String msg, String permission) {

        }

        // Leaving the settings dialog without going to settings is reported to the game as FAILED.
        @Override
        public void onPermissionSettingExit(String msg, String permission) {
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, mPermission, mcustomParams);

        }
    };


    private PermissionCheckUtils(){


    }

    /**
     * Returns the eagerly created singleton; every caller shares its activity, callback and
     * pending request.
     */
    public static PermissionCheckUtils getInstance(){

        return ourInstance;
    }

    /**
     * 在进入某个activity时，传递一下该activity对象
     * @param activity
     */
    public void initPermissionUtils(Activity activity){

        // The application context is what lacksPermission and GamecheckPermissionWithType check
        // against, so neither works before this method has run.
        mContext=activity.getApplicationContext();//需要一个上下文检查权限

        mActivity=activity;

    }


    /**
     *  检查缺少其中任一个权限
     * @param permissions 某个权限列表
     * @return true 缺少 false 不缺少
     */
    public boolean lacksPermissions(@NonNull String... permissions) {
        // Stops at the first missing permission and returns true; an empty argument list returns
        // false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     *   检查缺少某个权限
     * @param permission 需要检查的某一个权限
     * @return true 缺少 false 不缺少
     */
    public boolean lacksPermission(@NonNull String permission) {

        // Reads mContext, so initPermissionUtils must have been called first; any result other
        // than PERMISSION_DENIED counts as held.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 向用户申请权限
     * @param requestCode 请求码
     * @param permissions 需要获取的某个具体权限名
     */
    public void requestPermission(@NonNull int requestCode,String... permissions) {

        // Without an activity the request is dropped with only a log, and no callback fires, so
        // anyone waiting for a result gets none.
        if (mActivity == null) {

            PlatformLog.e("requestPermission activity is null");

            return;

        }

        // The answer arrives later on the activity, which must pass it to
        // onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(mActivity,
                permissions,
                requestCode);

    }

    /**
     * Type and custom params of the latest Game* call; a newer call made before a result arrives
     * changes what basePermissioncallback reports for the older request.
     */
    private String mcustomParams;
    private String mPermission;

    /**
     * Only checks, without showing a dialog, making a request or firing any callback, and returns
     * whether the single mapped permission is held; an empty or unknown type returns false.
     */
    public Boolean GamecheckPermissionWithType (Activity activity, final String permission,final String customParams ){

        PlatformLog.d(String.format("game request permission[%s],cust[%s]",permission,customParams));
        // Stored before validation, so even a rejected call overwrites the values
        // basePermissioncallback reports.
        mcustomParams=customParams;
        mPermission=permission;
        if (TextUtils.isEmpty(permission)){
            PlatformLog.e("permissions is null");
            return false;
        }

        String [] permissions=new String[0];

        switch (permission){

            case PD_STORAGE_PERMISSIONS: permissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}; break;

            case PD_RECORD_PERMISSIONS:  permissions=new String[]{Manifest.permission.RECORD_AUDIO}; break;

            case PD_CAMERA_PERMISSIONS:  permissions=new String[]{Manifest.permission.CAMERA}; break;

            default: PlatformLog.e("未知的权限类型："+permission); return false;
        }

        // For example "record" maps to RECORD_AUDIO, and the result is true when that permission
        // is granted.
        Boolean isHave=ContextCompat.checkSelfPermission(mContext,permissions[0])!=PackageManager.PERMISSION_DENIED;

        PlatformLog.d(String.format("check permission[%s] ，have[%b]",permission,isHave));

        return  isHave;
    }

    /**
     * 检查并申请某个权限
     */

    public Boolean GamecheckAndrequestPermissionWithType (Activity activity, final String permission, final String customParams ){

        // Maps one game type string to its permission array, tips text and warning text, then
        // starts the dialog flow with basePermissioncallback, so the outcome reaches the game
        // through PlatformCallbackHandle.
        PlatformLog.d(String.format("game request permission[%s],cust[%s]",permission,customParams));
        mcustomParams=customParams;
        mPermission=permission;
        if (TextUtils.isEmpty(permission)){
            PlatformLog.e("permissions is null");
            // An empty type is reported as FAILED straight away, because no callback has been
            // registered yet at this point.
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, permission, customParams);
            return false;
        }

        String tips;

        String warning;

        String [] permissions=new String[0];

        switch (permission){

            // activity is dereferenced here, so it must be non-null for a known type;
            // ResourcesUtil.getString yields a resource id that getResources().getString turns
            // into text.
            case PD_STORAGE_PERMISSIONS: permissions=PLATFORM_STORAGE_PERMISSIONS; tips=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips")); warning=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning")); break;

            case PD_RECORD_PERMISSIONS:  permissions=PLATFORM_RECORD_PERMISSIONS;  tips=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_tips")); warning=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_warning")); break;

            case PD_CAMERA_PERMISSIONS:  permissions=PLATFORM_CAMERA_PERMISSIONS; tips=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_tips")); warning=activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_warning")); break;

            // An unknown type is reported as FAILED directly, the same way as an empty one.
            default: PlatformLog.e("未知的权限类型："+permission);PlatformCallbackHandle.callBackRequestPermission(Result.FAILED, permission, customParams); return false;
        }

        // Returns true only when the permission is already held or the API level is below 23;
        // false means a dialog is pending or the request failed, and the final result comes
        // through the callback.
        return checkAndrequestPermission(tips,warning,PLATFORM_REQUESTPERMISSION_REQUEST_CODE,permissions,basePermissioncallback);
    }

    /**
     * Takes a comma-separated list of type strings, translates each into one Android permission,
     * and hands the result to checkAndrequestPermission.
     */
    public boolean checkAndrequestPermissionWithType(String tips, String warning, int requestCode, String permissions, CheckLoginPermissionCallback permissionCallback) {


        ArrayList<String> permissionList=new ArrayList<String>();

        String [] permission;

        try{

            // Parts are not trimmed, so "storage, camera" yields " camera", which matches no case
            // and is skipped.
            String [] permissiontemps=permissions.split(",");

            // Duplicates are kept, so "storage,storage" requests WRITE_EXTERNAL_STORAGE twice.
            for (String permissionTemp : permissiontemps) {

                switch (permissionTemp) {

                    case PD_STORAGE_PERMISSIONS:
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        continue;

                    case PD_RECORD_PERMISSIONS:
                        permissionList.add(Manifest.permission.RECORD_AUDIO);

                        continue;

                    case PD_CAMERA_PERMISSIONS:
                        permissionList.add(Manifest.permission.CAMERA);
                        continue;

                    case PD_PHONE_PERMISSIONS:
                        permissionList.add(Manifest.permission.READ_PHONE_STATE);
                        continue;

                    case PD_CALENDAR_PERMISSIONS:
                        permissionList.add(Manifest.permission.WRITE_CALENDAR);
                        continue;

                    case PD_CONTACTS_PERMISSIONS:
                        permissionList.add(Manifest.permission.GET_ACCOUNTS);
                        continue;

                    case PD_SENSORS_PERMISSIONS:
                        permissionList.add(Manifest.permission.BODY_SENSORS);
                        continue;

                    case PD_SMS_PERMISSIONS:
                        permissionList.add(Manifest.permission.SEND_SMS);
                        continue;

                    case PD_LOCATION_PERMISSIONS:
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        continue;

                    // Unknown tokens are ignored rather than failing the whole list.
                    default:break;
                }

            }

            // If no token was recognised, as with "" or "foo", the call counts as success and the
            // callback fires immediately.
            if (permissionList.size()==0){

                permissionCallback.onSuccess("列表为空，不用再授权");

                return true;
            }

            permission=permissionList.toArray(new String[permissionList.size()]);

        }catch (Exception e){

            // Reached for instance when permissions is null and split throws; it returns false
            // without invoking the callback.
            PlatformLog.e("转换type失败，使用默认去授权");

            permission=PLATFORM_LOGIN_ALL_PERMISSIONS;

            return false;
        }

       // For example "camera,location" gives {CAMERA, ACCESS_FINE_LOCATION} under the caller's
       // request code.
       return checkAndrequestPermission(tips,warning,requestCode,permission,permissionCallback);


    }


    /**
     * 检查并申请某个权限
     */

    public Boolean checkAndrequestPermission(String tips, String warning, int requestCode, String[] permissions, CheckLoginPermissionCallback permissionCallback) {
        // Replaces the callback for any earlier request still in flight, so that request's later
        // results go to this callback.
        mPermissionCallback=permissionCallback;

        boolean isHavePermissionUnPass=false;

        PlatformLog.d("检查权限开始 ");//检查权限

        for (String permissionStr : permissions) {

            PlatformLog.d("permission[ " + permissionStr + "]");//需要检查的权限
        }

        // Runtime permissions start at API 23 (Android 6.0); below that the call reports success
        // without needing an activity.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.M){

            PlatformLog.d("当前版本为 ："+Build.VERSION.SDK_INT+" 不需要进行授权处理");

            mPermissionCallback.onSuccess("不需要进行授权处理");

            return true;
        }

        // Kept on the singleton so the warning dialog can repeat exactly the same request after a
        // denial.
        mPermissionInfo=new PermissionInfo();

        mPermissionInfo.setTips(tips);

        mPermissionInfo.setWarning(warning);

        mPermissionInfo.setCallBackCode(requestCode);

        mPermissionInfo.setPermissions(permissions);

        // Checks every permission instead of stopping early; the result only matters as "at least
        // one missing".
        for (String permission : permissions) {

            if (lacksPermission(permission)) {

                isHavePermissionUnPass=true;

            }
        }

        // Checked after the permission scan, so with no activity onFailed fires even if everything
        // is already granted.
        if (mActivity == null) {

            PlatformLog.e("requestPermission activity is null");

            mPermissionCallback.onFailed("requestPermission activity is null");

            return false;
        }

        // No system request happens here; the tips dialog issues it once the user confirms or
        // cancels.
        if (isHavePermissionUnPass){

            showTipsDialog(mPermissionInfo);

        }else{

            PlatformLog.d("权限检查全都通过,直接回调成功");

            mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");

            return true;
        }

        // false here means the request is pending and its result will arrive through
        // onRequestPermissionsResult.
        return false;

    }


    /**
     * Shown after a denial that was not permanent; confirming repeats the same request, while
     * declining or pressing back reports failure.
     */
    public void showWarningDialog(PermissionInfo permissionInfo){

        AlertDialog.Builder warningdialogBuilder=new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        warningdialogBuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Repeats the request with the same code, so its result returns to
                // onRequestPermissionsResult and this dialog can come back until the user grants,
                // declines or permanently denies.
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());
                isNeedShowWarning=false;
                mWarningDialog.dismiss();
            }
        });
        warningdialogBuilder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mWarningDialog.dismiss();//警告框可以取消

                // With basePermissioncallback this reaches the game as FAILED.
                mPermissionCallback.onFailed("玩家拒绝了授权");//回调给游戏方失败信息

            }
        });
        // Back-key cancel is treated like the decline button.
        warningdialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPermissionCallback.onFailed("玩家拒绝了授权");//回调给游戏方失败信息
            }
        });
        warningdialogBuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        warningdialogBuilder.setMessage(permissionInfo.getWarning());
        // Cancelable for the back key, which fires the cancel listener, while the next line stops
        // touches outside the dialog from closing it.
        warningdialogBuilder.setCancelable(true);
        mWarningDialog = warningdialogBuilder.create();
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();

    }


    /**
     * Explains the request before it is made; confirming and pressing back both lead to the system
     * request, so the user cannot refuse here.
     */
    public void showTipsDialog(PermissionInfo permissionInfo){

        AlertDialog.Builder Tipsdialogbuilder=new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        Tipsdialogbuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // isNeedShowWarning is reset on every fresh attempt from the tips dialog.
                mTipsDialog.dismiss();
                isNeedShowWarning=true;
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());

            }
        });
        Tipsdialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isNeedShowWarning=true;
                // Cancelling does the same as confirming: the request still goes out.
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());
            }
        });
        Tipsdialogbuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        Tipsdialogbuilder.setMessage(permissionInfo.getTips());
        Tipsdialogbuilder.setCancelable(true);
        mTipsDialog = Tipsdialogbuilder.create();
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.show();


    }


    /**
     * Only the return from the settings page is handled, and permissions are not re-checked; the
     * callback just learns which permission the user was sent to set.
     */
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {

        switch (requestCode){

            case PLATFORM_SETTTING_PERMISSION_CODE:{

                //从设置页回来
                PlatformLog.d("从设置页回调到游戏了:"+mSettingPermission);

                // mSettingPermission was stored by the settings dialog button; mPermissionCallback
                // is whichever callback the last checkAndrequestPermission set.
                mPermissionCallback.onPermissionSetting("从设置页回调到游戏了",mSettingPermission);

                break;
            }

        }


    }

    /**
     * Must be called by the host activity; only the six codes below are handled, using
     * mPermissionInfo and mPermissionCallback from the last checkAndrequestPermission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){

            case PLATFORM_STORAGE_PERMISSION_REQUEST_CODE:
            case PLATFORM_RECORD_PERMISSION_REQUEST_CODE:
            case PLATFORM_ALL_PERMISSION_REQUEST_CODE:
            case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:
            case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:
            case PLATFORM_REQUESTPERMISSION_REQUEST_CODE:{

                PlatformLog.d("obvanix sdk handle permission");

                // This inner switch only logs; all handled codes share the logic that follows.
                switch (requestCode){

                    case PLATFORM_ALL_PERMISSION_REQUEST_CODE:{
                    PlatformLog.d("开始全部授权的回调");
                    break;}

                    case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:{
                    PlatformLog.d("收到相机回调");
                    break;}

                    case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:{
                    PlatformLog.d("收到登陆授权回调");
                    break;
                    }

                }

                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 exactly
                // when all are granted; for example {0, -1} sums to -1.
                int sum=0;

                boolean isShowWarning=true;

                // Ensures only the first permanently denied permission opens the settings dialog
                // when several are denied.
                boolean isfalg=true;//设置页提示框只弹一次

                // Empty result arrays leave the sum at 0, which is reported as success.
                for (int i = 0; i < permissions.length; i++) {

                    sum+=grantResults[i];

                    String permission=permissions[i];

                    // A denial for which the system no longer shows a rationale is treated as
                    // "don't ask again", and only the settings page can change it.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && !Boolean.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) && isfalg) {

                        //被永久拒绝了，需要到设置页面开启权限
                        showPermissionSettingDialog(permission);

                        isShowWarning=false;

                        isfalg=false;
                    }
                }

                // Success ends processing here, so no dialog is shown.
                if (sum==0){

                    PlatformLog.d("全部授权成功");

                    // The message reuses the text from the already-granted path in
                    // checkAndrequestPermission.
                    mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");

                    return;
                }

                // The retry warning appears only when no permission was permanently denied;
                // otherwise the settings dialog alone handles the outcome.
                if(isShowWarning){

                    showWarningDialog(mPermissionInfo);//展示第一次警告窗口

                }
                break;

            }

            // Other request codes are left alone, so the host's own permission requests pass
            // through untouched.
            default: PlatformLog.d("obvanix sdk  don't handle permission"); break;

        }

    }

    /**
     * 设置永久跳转设置页面的提示框
     *
     * @param permission
     */
    private void showPermissionSettingDialog(String permission) {

        // The permission is only recorded in mSettingPermission once the user acts, so
        // onActivityResult and the exit callback can name it.
        AlertDialog.Builder settingDialogBuilder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        settingDialogBuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_setting"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                mSettingDialog.dismiss();

                mSettingPermission = permission;

                // Leaves the game for the system settings; the result comes back through
                // onActivityResult.
                JumpToSettingApps();

            }
        });

        settingDialogBuilder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_Exit"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                mSettingDialog.dismiss();

                mSettingPermission = permission;

                PlatformLog.d("玩家没有去设置页进行设置权限:"+mSettingPermission);

                // With basePermissioncallback this reaches the game as FAILED.
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",mSettingPermission);

            }
        });

        // Back-key cancel is handled like the exit button.
        settingDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                mSettingPermission = permission;

                PlatformLog.d("玩家没有去设置页进行设置权限:"+mSettingPermission);

                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",mSettingPermission);
            }
        });


        settingDialogBuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_setting_title"));

        // The message is set by resource id, chosen per permission.
        int tipsid = getSettingPermisTips(permission);

        settingDialogBuilder.setMessage(tipsid);

        settingDialogBuilder.setCancelable(true);

        mSettingDialog = settingDialogBuilder.create();

        mSettingDialog.setCanceledOnTouchOutside(false);

        mSettingDialog.show();
    }

    /**
     * 获取被永久拒绝后的提示语
     *
     * @param permission 权限名
     * @return 返回对应的提示语
     */
    private int getSettingPermisTips(String permission) {

        int tipsid=0;

        // Covers each Android permission that checkAndrequestPermissionWithType can request; any
        // other permission gets the default tip.
        switch (permission) {

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_storage_tips");break;

            case Manifest.permission.RECORD_AUDIO:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_record_tips");break;

            case Manifest.permission.CAMERA:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips");break;

            case Manifest.permission.READ_PHONE_STATE:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_phone_tips");break;

            case Manifest.permission.GET_ACCOUNTS:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_contacts_tips");break;

            case Manifest.permission.WRITE_CALENDAR:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_calendar_tips");break;

            case Manifest.permission.SEND_SMS:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_sms_tips");break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_location_tips");break;

            case Manifest.permission.BODY_SENSORS:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_sensors_tips");break;

            default:
            tipsid=ResourcesUtil.getString("pd_sdk_permission_setting_default_tips");break;
        }

        return tipsid;

    }

    /**
     * 跳转到设置页去手动授权
     */
    private void JumpToSettingApps() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // The "package:<name>" URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own
        // details page.
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));

        // The host must forward onActivityResult with this request code for onPermissionSetting to
        // fire.
        mActivity.startActivityForResult(intent, PLATFORM_SETTTING_PERMISSION_CODE);

    }


}
