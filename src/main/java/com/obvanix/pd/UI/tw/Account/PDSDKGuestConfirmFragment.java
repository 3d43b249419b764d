/*
 * Shows a guest-login confirmation dialog whose two buttons both register an account bound to the
 * device; one of them also saves a picture of the new guest credentials. A click goes to
 * doRegisterGuest, which shows a progress HUD, marks the argument bundle as a guest account and
 * sends the registration request. On success, DoLoginSuccess parses the JSON reply, stores the
 * login in the local database and reports it through PDReflectResult. When saving was chosen, the
 * uid and recode are kept in fields and storage permission is requested; once it is granted,
 * saveGuestInfoToImage draws them onto a drawable, writes a JPEG and the activity is finished.
 */
package com.obvanix.pd.UI.tw.Account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.Code;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Dialog fragment whose argument Bundle is kept in initData and written to before each
 * registration request.
 */
public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set in onAttach and used for resources, the HUD, the database login and finishing; it stays
     * null until the fragment is attached.
     */
    private Activity mActivity;

    private ImageView imBack;

    private Button btnSave, btnCancel;

    private Bundle bundle;

    private int nPermissionCode = 0x0002b;
    private String strSaveImagePermissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private boolean isCertification = false, isShowCertification = false;
    private String certificate_flag;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), container, false);

        mActivity.getWindowManager().getDefaultDisplay();

        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing happens in onResume because the dialog's window exists by then; both sizes come
        // from dimension resources looked up by name.
        int dialog_w = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialog_h = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(dialog_w, dialog_h);
    }

    @Override
    protected void initView(View view) {
        imBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

        btnSave = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_save"));
        btnCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_not_save"));
    }

    @Override
    protected void initEvent() {
        imBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // This is the same Bundle object that was set as the fragment's arguments, so the
        // account_type written in doRegisterGuest stays on it.
        bundle = getArguments();
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view by identity against the views found in initView.
        if (view == imBack) {
            this.dismissAllowingStateLoss();
        } else if (view == btnSave) {
            // Both buttons register the same kind of account; the only difference is the flag that
            // decides whether an image is saved afterwards.
            doRegisterGuest(true);
        } else if (view == btnCancel) {
            doRegisterGuest(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }


    /**
     * The flag is final so that the anonymous request listener can pass it on to DoLoginSuccess.
     */
    private void doRegisterGuest(final boolean isSaveImage) {

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        bundle.putString("account_type", "guest_acc_type");

        // The HUD shown above is hidden in both onSuccess and onFailed, so it doesn't stay on
        // screen after either outcome.
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, HttpMoudleBase httpMoudleBase) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();

                // The response data is turned back into text here and parsed again as JSON in
                // DoLoginSuccess.
                DoLoginSuccess(isSaveImage, httpMoudleBase.getData().toString());
            }

            @Override
            public void onFailed(int i, String s, Object o) {
                PDLog.e("guest login failed " + i + " " + s);
                // Of all error codes, handleErrorCode acts only on one, and only by logging it.
                handleErrorCode(i, s, o);

                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Reads the id, recode, token and userid keys; if any key is missing, getString throws and the
     * catch below reports failure with the token "errorToken". For example, id "123" gives the
     * account id and nickname "Guest_123".
     */
    private void DoLoginSuccess(final boolean isSaveImage, String strLoginResult) {
        try {
            JSONObject result = new JSONObject(strLoginResult);

            Bundle extras = new Bundle();

            final String uid = result.getString("id");
            String recode = result.getString("recode");
            final String acc_id = "Guest_" + uid;
            String token = result.getString("token");
            String userId = result.getString("userid");
            extras.putString("token", token);
            extras.putString("userid", userId);
            extras.putString("account_id", acc_id);
            extras.putString("nickname", acc_id);
            // The login is written to the database before success is reported, using the same
            // "Guest_" account id.
            PDDBManager.getInstance().login(acc_id, token, userId, "ACCOUNT", "guest_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, extras);

            // When saving, the activity is finished only from the permission onSuccess callback;
            // if permission is refused, onFailed just logs it and the dialog stays open.
            if (isSaveImage) {
                doShowSaveImageConfirm(uid, recode);
            } else {
                mActivity.finish();
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            Bundle extras = new Bundle();
            extras.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, extras);
        }
    }

    /**
     * These fields carry the values from doShowSaveImageConfirm to saveGuestInfoToImage, which
     * takes no parameters and runs later from the permission callback.
     */
    private String guestUID;
    private String guestRecode;

    /**
     * 提示是否保存图片账号
     *
     * @param recode
     */
    private void doShowSaveImageConfirm(final String uid, final String recode) {
        guestUID = uid;
        guestRecode = recode;

        // Passes two storage-permission messages, the request code 1401 and the type "storage";
        // only onSuccess leads to any further action.
        PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(
                mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips")),
                mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning")),
                1401, "storage", new PermissionCheckUtils.CheckLoginPermissionCallback() {
                    @Override
                    public void onPermissionSetting(String s, String s1) {

                    }

                    @Override
                    public void onPermissionSettingExit(String s, String s1) {

                    }

                    @Override
                    public void onFailed(String res) {
                        PDLog.d("checkAndrequestPermission res:" + res);
                    }

                    @Override
                    public void onSuccess(String res) {
                        PDLog.d("checkAndrequestPermission res:" + res);
                        // The image is written before finish, so saving runs while the activity is
                        // still alive.
                        saveGuestInfoToImage();//保存游客图片

                        mActivity.finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("", "");
        // Forwards the system's permission result so that PermissionCheckUtils can answer the
        // pending request.
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Does nothing if the background drawable cannot be loaded. The caption falls back to
     * pd_sdk_obvanix_game when app_name is empty.
     */
    public void saveGuestInfoToImage() {
        // The background drawable is resolved by name, and GetBitmapByName turns it into a Bitmap.
        Bitmap bitmap = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_save_image"));
        if (bitmap != null) {
            Code code = new Code();
            String app_name = mActivity.getString(ResourcesUtil.getString("app_name"));
            String tip = TextUtils.isEmpty(app_name) ? mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game")) : app_name;
            // Combines the stored uid, recode and caption with the background into a new Bitmap,
            // which is then saved.
            Bitmap bmp = code.createBitmap(guestUID, bitmap, guestRecode, tip);
            saveImageToGallery(mActivity, bmp);
            // Only the background bitmap is recycled here; it is no longer needed once the
            // combined image exists.
            bitmap.recycle();//回收图片内存
        }
    }

    /**
     * 将图片保存到手机SD卡上的文件夹，并插入系统图库
     */
    public void saveImageToGallery(Context mContext, Bitmap bitmap) {

        //生成路径
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder name is used as it stands, under the root of external storage.
        String dirName = "Boohee";
        File dir = new File(root, dirName);
        // If the folder can't be created, opening the stream below throws FileNotFoundException,
        // and that ends the method before anything reaches the gallery.
        if (!dir.exists()) {
            dir.mkdir();
        }

        //文件名为时间
        long timeStamp = System.currentTimeMillis();
        // The name is the current time in milliseconds; for example, 1234567890123 gives
        // "1234567890123.jpg". Two saves in the same millisecond would use the same name.
        String fileName = timeStamp + ".jpg";
        File file = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        //其次把文件插入到系统图库
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File cameraFile = new File(cameraPath);
        if (!cameraFile.exists()) {
            cameraFile.mkdir();
        }

        try {
            // insertImage adds a media store entry from the file written above. It runs only if
            // that write succeeded.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Sends the media-scanner broadcast with the camera folder's path parsed as a Uri.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(cameraPath)));
    }


    //处理后台返回的失败
    private void handleErrorCode(int errCode, String errMsg, Object data) {
        // Every code other than the one listed goes to default, where nothing is done.
        switch (errCode) {

            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                //游客账号无法激活
                break;

            default:
                break;
        }
    }
}
