/*
 * Shows a consent dialog with two checkboxes, two image links that open documents in a web view,
 * and a confirm button. Confirming with both boxes ticked stores "isConfirmed" as "1" in config
 * preferences and asks the host activity to switch to PDSDKMainFragment. That fragment then finds
 * the flag non-empty and shows its login buttons. Confirming with either box unticked only shows a
 * toast. As in the login dialog, the back key offers to quit the process.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

public class PDSDKUserConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Captured in onAttach; it is used for dialogs and toasts, and it is cast to PDSDKMainActivity
     * when switching fragments.
     */
    private Activity mActivity;
    private ImageView btn_1;
    private ImageView btn_2;
    private CheckBox cBox_1;
    private CheckBox cBox_2;
    private Button btnConfirm;
    private Bundle bundle;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mActivity=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_forbidden",mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // initView must run before initEvent, since initEvent sets listeners on the views it
        // finds.
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This dialog uses its own dimension pair, so it can differ in size from the login dialog.
        int widthPx=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_w"));
        int heightPx =getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_h"));
        getDialog().getWindow().setLayout(widthPx, heightPx);
    }

    @Override
    protected void initView(View rootView) {
        cBox_1=(CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"));
        cBox_2=(CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"));
        btn_1=(ImageView)rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_1"));
        btn_2=(ImageView)rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_2"));
        btnConfirm=(Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_comfirm_iv"));
    }

    @Override
    protected void initEvent() {
        cBox_1.setOnClickListener(this);
        cBox_2.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        // Consumes all back events so the dialog cannot be dismissed. ACTION_DOWN prompts, and OK
        // calls System.exit(0).
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {System.exit(0);}
                                        })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // The arguments are kept only so they can be passed on to PDSDKMainFragment after consent.
        bundle=getArguments();
    }

    @Override
    public void onClick(View v) {
        // Checkbox clicks match no branch, so ticking a box only changes its checked state;
        // nothing is saved until confirm.
        if(v.getId()==ResourcesUtil.getId("pd_sdk_user_imageView_1")){
            goToWebviewShowUrl("http://www.publisher.example/terms_of_service.html");
        }else if (v.getId()==ResourcesUtil.getId("pd_sdk_user_imageView_2")){
            goToWebviewShowUrl("http://www.publisher.example/privacy_policy.html");
        }else if (v.getId()==ResourcesUtil.getId("pd_sdk_user_comfirm_iv")){
            onUserConfirm();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private void goToWebviewShowUrl(String  url) {
        // The URL is wrapped in a ZlBaseWebViewImpl bound to the hosting activity, and
        // PDUCPaymentActivity.CreateWebView displays it.
        PDUCPaymentActivity.CreateWebView(getContext(), new ZlBaseWebViewImpl(getActivity(),url));
    }

    private void onUserConfirm() {
        // Both boxes are required. For example, with only the first box ticked the toast shows,
        // the flag stays unset and this dialog stays open.
        if (cBox_1.isChecked() && cBox_2.isChecked()){
            PDLog.d("授权成功，记录授权状态，跳转到登陆页面");
            // The flag is written before the switch, so the new PDSDKMainFragment's check in
            // onCreateView already sees it.
            setConfirmSp();
            ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKMainFragment",bundle);
        }else {
            Toast.makeText(mActivity,ResourcesUtil.getString("pd_sdk_User_need_confirm__tips"),Toast.LENGTH_LONG).show();
        }
    }

    private void setConfirmSp() {
       // Any non-empty value passes the login fragment's TextUtils.isEmpty check; "1" is the value
       // stored here.
       SPUtils.setConfigSP("isConfirmed","1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 生成PDSDKUserConfirmFragment 实例对象
     */
    public static PDSDKUserConfirmFragment newInstance(Bundle bundle) {
        PDSDKUserConfirmFragment fragment = new PDSDKUserConfirmFragment();
        // The bundle becomes the fragment arguments, which initData reads back. The style is
        // resolved by name.
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }
}
