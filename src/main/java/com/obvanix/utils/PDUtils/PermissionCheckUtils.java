/*
 * Checks and requests Android runtime permissions and reports each outcome through a
 * CheckLoginPermissionCallback. Short type names ("storage", "record", "camera") map to platform
 * permissions. One shared instance holds the activity, the current request (PermissionInfo), the
 * callback and the open dialogs, so initPermissionUtils must run first and only one request flow
 * is tracked at a time. A request goes from checkAndrequestPermission to the tips dialog, then the
 * system prompt, then onRequestPermissionsResult. That method reports success, shows a warning
 * dialog that asks again, or shows a settings dialog for permissions the user blocked. The host
 * activity must forward onRequestPermissionsResult and onActivityResult here for the flow to
 * finish.
 */
package com.obvanix.utils.PDUtils;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

public class PermissionCheckUtils {

    /**
     * Possible outcomes of a request flow: onSuccess, onFailed, onPermissionSettingExit, or
     * onPermissionSetting after returning from the settings screen. The last two also carry the
     * platform permission name the settings dialog was shown for.
     */
    public interface CheckLoginPermissionCallback {
        void onSuccess(String msg);

        void onFailed(String msg);

        void onPermissionSetting(String msg, String permission);

        void onPermissionSettingExit(String msg, String permission);
    }

    public static final String PD_STORAGE_PERMISSIONS = "storage";
    public static final String PD_RECORD_PERMISSIONS = "record";
    public static final String PD_CAMERA_PERMISSIONS = "camera";

    /**
     * Request codes passed to requestPermission come back unchanged in onRequestPermissionsResult.
     * There only three of them get their own log line, and all share the same handling afterwards.
     */
    public static final int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE = 1401;
    public static final int PLATFORM_RECORD_PERMISSION_REQUEST_CODE = 402;
    public static final int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE = 1404;
    public static final int PLATFORM_ALL_PERMISSION_REQUEST_CODE = 1403;
    public static final int PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE = 1405;
    public static final int PLATFORM_REQUESTPERMISSION_REQUEST_CODE = 1406;
    /**
     * Request code for the app-details settings screen, matched in onActivityResult.
     */
    public static final int PLATFORM_SETTTING_PERMISSION_CODE = 1987101406;
    /**
     * Created eagerly. All callers share this instance and its request state.
     */
    private static final PermissionCheckUtils ourInstance = new PermissionCheckUtils();
    /**
     * mContext (the application context) is used for permission checks. mActivity is used for
     * dialogs, requests and starting the settings screen. initPermissionUtils sets both.
     */
    private Context mContext;
    private Activity mActivity;
    private boolean isStorage = false;
    private boolean isRecord = false;
    private boolean isNeedShowWarning = true;
    /**
     * Replaced on each checkAndrequestPermission call, so later dialog and result callbacks report
     * to whichever callback was set last.
     */
    private CheckLoginPermissionCallback mPermissionCallback;
    /**
     * The request now in progress. Each checkAndrequestPermission call on API 23+ replaces it, and
     * the warning dialog reuses it to repeat the same request.
     */
    private PermissionInfo mPermissionInfo;
    private ArrayList<PermissionInfo> mPermissionInfoList = new ArrayList<PermissionInfo>();
    /**
     * Ready-made arrays for requestPermission or checkAndrequestPermission.
     */
    public static final String[] PLATFORM_STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] PLATFORM_RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO};
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA};

    public static final String[] PLATFORM_ALL_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    public static final String[] PLATFORM_LOGIN_ALL_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AlertDialog mWarningDialog;
    private AlertDialog mTipsDialog;
    private AlertDialog mSettingDialog;
    /**
     * Platform permission the latest settings dialog was shown for, reported back through
     * onPermissionSetting and onPermissionSettingExit.
     */
    private String mSettingPermission;
    private String mcustomParams;
    private String mPermission;
    private String[] mPermissions;
    private String mWarning;
    private String mTips;
    private String mCallbacktype;

    private PermissionCheckUtils() {
    }

    public static PermissionCheckUtils getInstance() {
        return ourInstance;
    }

    /**
     * Call with the host activity before any check. The application context is kept apart so
     * permission checks don't depend on the activity.
     */
    public void initPermissionUtils(Activity context) {
        this.mContext = context.getApplicationContext();
        this.mActivity = context;
    }

    /**
     * Returns true at the first denied permission. An empty argument list gives false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        // Any state other than PERMISSION_DENIED counts as held.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * The result arrives later in the activity's onRequestPermissionsResult with the same reqCode.
     * Without an activity nothing is requested and no callback fires.
     */
    public void requestPermission(int reqCode, String... permissions) {
        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, permissions, reqCode);
        } else {
            PDLog.e("requestPermission activity is null");
        }
    }

    //游戏调用检查权限
    public Boolean GamecheckPermissionWithType(Activity activity, String permission, String params) {
        PDLog.d(String.format("game request permission[%s],cust[%s]", permission, params));
        // Only checks, never requests or calls a callback. mcustomParams and mPermission are
        // stored before validation, so even an empty or unknown type overwrites them.
        mcustomParams = params;
        mPermission = permission;
        if (TextUtils.isEmpty(permission)) {
            PDLog.e("permissions is null");
            return false;
        } else {
            switch (permission) {
                case PD_STORAGE_PERMISSIONS:
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case PD_RECORD_PERMISSIONS:
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                case PD_CAMERA_PERMISSIONS:
                    permission = Manifest.permission.CAMERA;
                    break;
                default:
                    PDLog.e("未知的权限类型：" + permission);
                    return false;
            }
        }

        // mPermission still holds the short type name, so the log shows "storage" rather than the
        // platform name.
        if (ContextCompat.checkSelfPermission(mContext, permission) !=
                PackageManager.PERMISSION_DENIED) {
            PDLog.d(String.format("check permission[%s] ，have[%b]", mPermission, true));
            return true;
        }
        PDLog.d(String.format("check permission[%s] ，have[%b]", mPermission, false));
        return false;
    }

    //查询权限并且处理
    public boolean checkAndrequestPermissionWithType(String tips, String warning, int reqCode,
                                                     String permissions,
                                                     CheckLoginPermissionCallback callback) {

        ArrayList<String> permissionsList = new ArrayList<String>();
        String[] permissionArray;
        try {
            // Splits on commas without trimming. "storage,camera" gives WRITE_EXTERNAL_STORAGE and
            // CAMERA, while "storage, camera" keeps only storage because " camera" matches no
            // case. Unknown types are skipped silently.
            String[] mPermissions = permissions.split(",");
            for (String permissiontype : mPermissions) {
                String permission = "";
                switch (permissiontype) {
                    case PD_STORAGE_PERMISSIONS:
                        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;
                    case PD_RECORD_PERMISSIONS:
                        permission = Manifest.permission.RECORD_AUDIO;
                        break;
                    case PD_CAMERA_PERMISSIONS:
                        permission = Manifest.permission.CAMERA;
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(permission)) {
                    permissionsList.add(permission);
                }
            }

            // Nothing mapped, so success is reported at once, without checking the API level or
            // the activity.
            if (permissionsList.size() == 0) {
                callback.onSuccess("列表为空，不用再授权");
                return true;
            }
            permissionArray = permissionsList.toArray(new String[permissionsList.size()]);
        } catch (Exception e) {
            PDLog.e("转换type失败，使用默认去授权");
            return false;
        }
        // True only when nothing needs asking; otherwise the outcome arrives through the callback.
        return checkAndrequestPermission(tips, warning, reqCode, permissionArray, callback);
    }

    //查询权限并且处理
    public Boolean checkAndrequestPermission(String
            tips, String warning, int reqCode, String[] permissions,
                                             CheckLoginPermissionCallback callback) {
        // Stored before the API-level branch so that every path, including later dialogs, reports
        // to this callback.
        mPermissionCallback = callback;
        PDLog.d("检查权限开始 ");
        for (String permission : permissions) {
            PDLog.d("permission[ " + permission + "]");
        }

        //如果系统版本小于6.0不需要任何操作
        if (Build.VERSION.SDK_INT < 23) {
            PDLog.d("当前版本为 ：" + Build.VERSION.SDK_INT + " 不需要进行授权处理");
            mPermissionCallback.onSuccess("不需要进行授权处理");
            return true;
        }

        //储存权限信息
        mPermissionInfo = new PermissionInfo();
        mPermissionInfo.setTips(tips);
        mPermissionInfo.setWarning(warning);
        mPermissionInfo.setCallBackCode(reqCode);
        mPermissionInfo.setPermissions(permissions);
        boolean need2Request = false;
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                need2Request = true;
            }
        }

        if (mActivity != null) {
            if (need2Request) {
                // Returning false here means pending: the outcome comes later through the
                // callback.
                showTipsDialog(mPermissionInfo);
            } else {
                PDLog.d("权限检查全都通过,直接回调成功");
                mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
                return true;
            }
        } else {
            // Without an activity no dialog or request is possible, so the flow fails at once.
            PDLog.e("requestPermission activity is null");
            mPermissionCallback.onFailed("requestPermission activity is null");
        }

        return false;
    }

    /**
     * Shown when a permission was denied but can still be asked for. Confirm sends the same
     * request with the same code, so the flow runs through onRequestPermissionsResult again. The
     * cancel button and back both report onFailed.
     */
    public void showWarningDialog(PermissionInfo permissionInfo) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        mBuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //请求权限
                        requestPermission(permissionInfo.getCallBackCode(),
                                permissionInfo.getPermissions());
                        //设置不需要显示警告框
                        isNeedShowWarning = false;
                        mWarningDialog.dismiss();
                    }
                });
        mBuilder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWarningDialog.dismiss();
                        mPermissionCallback.onFailed("玩家拒绝了授权");
                    }
                });

        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });

        mBuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        mBuilder.setMessage(permissionInfo.getWarning());
        mBuilder.setCancelable(true);
        mWarningDialog = mBuilder.create();
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();
    }

    /**
     * There is no negative button: confirm and back both lead to the system prompt, so this dialog
     * only explains and cannot stop the request. Touching outside is disabled, so only those two
     * close it.
     */
    public void showTipsDialog(PermissionInfo permissionInfo) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        mBuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //请求权限
                        mTipsDialog.dismiss();
                        isNeedShowWarning = true;
                        requestPermission(permissionInfo.getCallBackCode(),
                                permissionInfo.getPermissions());
                    }
                });
        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //请求权限
                isNeedShowWarning = true;
                requestPermission(permissionInfo.getCallBackCode(),
                        permissionInfo.getPermissions());
            }

        });

        mBuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        mBuilder.setMessage(permissionInfo.getTips());
        mBuilder.setCancelable(true);
        mTipsDialog = mBuilder.create();
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.show();
    }

    /**
     * Only the return from the settings screen is handled, and it reports onPermissionSetting
     * whatever the resultCode. The settings screen returns no grant state, so callers must check
     * again.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == PLATFORM_SETTTING_PERMISSION_CODE) {

            PDLog.d("从设置页回调到游戏了:" + mSettingPermission);
            mPermissionCallback.onPermissionSetting("从设置页回调到游戏了", mSettingPermission);
            return;
        }
    }

    /**
     * reqCode only picks a log line; every code shares the handling below.
     */
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        switch (reqCode) {
            case PLATFORM_ALL_PERMISSION_REQUEST_CODE:
                PDLog.d("开始全部授权的回调");
                break;
            case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:
                PDLog.d("收到相机回调");
                break;
            case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:
                PDLog.d("收到登陆授权回调");
                break;
            default:
                break;
        }
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so sum stays 0 only when all are
        // granted. For example {0, -1} gives -1. Empty arrays mean the request was interrupted
        // and report onFailed.
        int sum = 0;
        //是否不在提示
        boolean isTips = true;
        //是否显示警示框
        boolean isNeedShowWarning = true;
        // Relies on permissions and grantResults having the same length, as the platform delivers
        // them.
        for (int i = 0; i < permissions.length; i++) {
            sum += grantResults[i];
            String permission = permissions[i];
            //没有通过并且已经选择不在询问
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale result means the user chose not to be asked
                // again, so only the settings screen can grant it. Only the first such permission
                // gets a settings dialog, and the local flag then suppresses the warning dialog.
                // Example: storage blocked and record denied once gives only the storage settings
                // dialog. Record denied once on its own gives the warning dialog.
                if (!Boolean.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity, permission))) {
                    if (isTips) {
                        isTips = false;
                        isNeedShowWarning = false;
                        showPermissionSettingDialog(permission);
                    }
                }
            }
        }
        //全部授权成功，回调游戏成功
        if (grantResults.length == 0) {
            PDLog.d("permission request interrupted");
            mPermissionCallback.onFailed("permission request interrupted");
        } else if (sum == 0) {
            PDLog.d("全部授权成功");
            mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
        } else if (isNeedShowWarning) {
            showWarningDialog(mPermissionInfo);
        }
    }

    /**
     * Offers the app-details screen for a blocked permission. The settings button opens it, and
     * the return arrives through onActivityResult. Exit or back reports onPermissionSettingExit.
     */
    private void showPermissionSettingDialog(final String permission) {
        mSettingPermission = permission;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        mBuilder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_setting"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSettingDialog.dismiss();
                        // mSettingPermission is assigned when the dialog is built and again here,
                        // so the Exit and cancel paths report this dialog's permission.
                        mSettingPermission = permission;
                        JumpToSettingApps();
                    }
                });
        mBuilder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_Exit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSettingDialog.dismiss();
                        PDLog.d("玩家没有去设置页进行设置权限:" + mSettingPermission);
                        mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",
                                mSettingPermission);
                    }
                });

        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PDLog.d("玩家没有去设置页进行设置权限:" + mSettingPermission);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限",
                        mSettingPermission);
            }
        });

        mBuilder.setTitle(ResourcesUtil.getString("pd_sdk_permission_setting_title"));
        // The int overload of setMessage treats the value as a string resource id.
        mBuilder.setMessage(getSettingPermisTips(permission));
        mBuilder.setCancelable(true);
        mSettingDialog = mBuilder.create();
        mSettingDialog.setCanceledOnTouchOutside(false);
        mSettingDialog.show();
    }

    /**
     * Maps a platform permission name to a string resource id, with default text for any other
     * permission. ResourcesUtil gives 0 if the named string is absent.
     */
    private int getSettingPermisTips(String permission) {
        int resid;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_storage_tips");
                break;
            case Manifest.permission.RECORD_AUDIO:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_record_tips");
                break;
            case Manifest.permission.CAMERA:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips");
                break;
            default:
                resid = ResourcesUtil.getString("pd_sdk_permission_setting_default_tips");
                break;
        }
        return resid;
    }

    /**
     * A package: URI with this app's package opens its details page, where permissions can be
     * toggled. The request code lets onActivityResult recognise the return.
     */
    private void JumpToSettingApps() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivityForResult(intent, PLATFORM_SETTTING_PERMISSION_CODE);
    }

    /**
     * Inner holder for one request's texts, request code and permissions. It keeps the array
     * reference it is given.
     */
    public class PermissionInfo {
        private int callBackCode;
        private String[] permissions;
        private String tips;
        private String warning;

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

}
