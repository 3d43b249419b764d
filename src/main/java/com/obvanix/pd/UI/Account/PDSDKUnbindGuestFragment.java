/*
 * A confirm dialog that unbinds the logged-in account from its guest link on the server.
 * onCreateView inflates the layout, then runs initView, initData and initEvent in that order, so
 * the buttons exist before listeners are attached. Confirm reads the login account from
 * PDDBManager, sends its token and userid through PDBindGuestRequest, and on success stores the
 * account again as a guest. The confirm result, the cancel button and the back key all end in
 * onUnbindFinish, which reports through PDReflectResult, closes the dialog and finishes the host
 * activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑游客账号:确认后用当前登录账号的token和userid解绑,取消则返回取消。
 * 每种结果都回调给游戏(120成功/121失败/122取消)并关闭界面。
 */
public class PDSDKUnbindGuestFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, and used for resources, the progress HUD,
     * the request and the final finish().
     */
    private Activity mActivity;
    private Button confirm;
    private Button cancel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_unbind_guest", mActivity), container, false);
        initView(layout);
        initData();
        initEvent();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window from two dimension resources each time the fragment resumes,
        // since getDialog().getWindow() is ready by then.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        confirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_unbind_guest_confirm"));
        cancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_unbind_guest_cancel"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //返回键等同取消
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_UP reports the cancel, so one press reports once; the DOWN event
                    // is still consumed by returning true, so the default back handling never
                    // closes the dialog without a result.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onUnbindFinish(ResultCode.RESULT_CODE_CANCEL, new Bundle());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == confirm) {
            doUnbindGuest();
        } else if (view == cancel) {
            PDLog.d("user cancel unbind guest");
            onUnbindFinish(ResultCode.RESULT_CODE_CANCEL, new Bundle());
        }
    }

    private void doUnbindGuest() {
        final PdAccBean loginAcc = PDDBManager.getInstance().getLoginAcc();
        if (loginAcc == null) {
            PDLog.e("没有登录账号,无法解绑");
            onUnbindFinish(ResultCode.RESULT_CODE_FAIL, new Bundle());
            return;
        }
        // The same bundle goes back to the game on success, so the caller receives the token and
        // userid that were sent, not the ones the server returns.
        final Bundle params = new Bundle();
        params.putString("token", loginAcc.getmToken());
        params.putString("userid", loginAcc.getmUserID());
        // Disabled so a second tap cannot send a second unbind request while this one runs; it is
        // never re-enabled because every outcome closes the screen.
        confirm.setEnabled(false);
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_unbinding")));
        PDBindGuestRequest.PDUnBindGuest(mActivity, params, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase data) {
                // The HUD is hidden before the account is saved and the screen finishes, on both
                // the success and the failure path.
                PDProgressHelper.getInstance().hideHud();
                saveAsGuest(loginAcc, data);
                onUnbindFinish(ResultCode.RESULT_CODE_SUCCESS, params);
            }

            @Override
            public void onFailed(int code, String msg, Object failedObject) {
                PDLog.e("unbind guest failed " + code + " " + msg);
                PDProgressHelper.getInstance().hideHud();
                onUnbindFinish(ResultCode.RESULT_CODE_FAIL, new Bundle());
            }
        });
    }

    /**
     * 解绑后账号重新成为游客:像游客登录一样保存,token和userid以服务器返回为准(没有时沿用当前的)。
     */
    private void saveAsGuest(PdAccBean loginAcc, HttpMoudleBase data) {
        JSONObject json;
        try {
            // The response data is turned into a string and parsed; an unparsable body falls back
            // to an empty object, so every optString below takes the current account's value. For
            // example, a reply with "userid" but no "id" stores the name "Guest_" plus that
            // userid.
            json = new JSONObject(String.valueOf(data.getData()));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        String uid = json.optString("userid", loginAcc.getmUserID());
        try {
            // The old row is deleted before login stores the guest row; both sit in one try, so a
            // database error is only logged and the unbind is still reported as success.
            PDDBManager.getInstance().deleteAcc(loginAcc);
            PDDBManager.getInstance().login("Guest_" + json.optString("id", uid),
                    json.optString("token", loginAcc.getmToken()), uid, "ACCOUNT", "guest_acc_type");
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Reports the result first, then dismisses with state loss allowed because this can run from a
     * network callback after the state is saved, then finishes the hosting activity.
     */
    private void onUnbindFinish(ResultCode resultCode, Bundle bundle) {
        PDReflectResult.callBackUnbindGuest(resultCode, bundle);
        dismissAllowingStateLoss();
        mActivity.finish();
    }
}
