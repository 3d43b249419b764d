/*
 * Shows the login dialog once the user has consented, and otherwise hands off to the consent
 * dialog. onCreateView reads the stored "isConfirmed" flag. If the flag is empty, it returns a
 * blank view and asks the host activity to switch to PDSDKUserConfirmFragment. If the flag is set,
 * it binds the Google, Facebook, Naver and guest icons. Provider logins pass this fragment and its
 * arguments bundle to each provider's singleton, and activity results go back through
 * ThirdManager, which initData registers. The back key asks whether to quit and ends the process
 * on confirm.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set in onAttach and later cast to PDSDKMainActivity, so the host must be that class or the
     * switch calls throw ClassCastException.
     */
    private Activity mActivity;
    private Bundle bundle;
    private String isConfirmed;

    private ImageView imageTitle;
    private ImageView btnGooglePlus;
    private ImageView btnFaceBook;
    private ImageView btnGuestLogin;
    private ImageView btnNaverLogin;
    private Button btnGuestCancel;
    private ImageView back;

    private Button btnGuestConfirm;

    private String mAccountStr;
    private boolean isNetwork=false;
    private AlertDialog dialog;
    private boolean isOut=false;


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
        // The layout is resolved by name at runtime through ResourcesUtil, not through a generated
        // R id.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main",mActivity), container, false);

        // Runs before the consent check so that bundle is already filled when it is passed on to
        // the confirm fragment.
        initData();

        isConfirmed = SPUtils.getConfigSP("isConfirmed");
        PDLog.d("isConfirmed type :"+isConfirmed);

        // Null or "" means consent was never stored; PDSDKUserConfirmFragment writes "1" once both
        // boxes are ticked.
        if (TextUtils.isEmpty(isConfirmed)){
            PDLog.d("玩家还没有授权，弹出授权框");
            // A bare View replaces the inflated layout, so initView and initEvent are skipped and
            // no buttons or back-key handler are bound in this branch.
            rootView=new View(mActivity);
            ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKUserConfirmFragment",bundle);
        }else {
            PDLog.d("玩家已经授权");
            initView(rootView);
            initEvent();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window gets a fixed size from two dimension resources on every resume.
        int widthPx=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int heightPx =getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(widthPx, heightPx);
    }

    @Override
    protected void initView(View rootView) {
        // Looks up only the four login icons; the other view fields stay null.
        btnGooglePlus=(ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_google_iv"));
        btnFaceBook=(ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_facebook_iv"));
        btnNaverLogin=(ImageView)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_naver_iv"));
        btnGuestLogin=(ImageView)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_iv"));
    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnNaverLogin.setOnClickListener(this);
        onHandleSystemEvent();
    }

    /**
     * 监听返回事件，实现退出游戏
     */
    public void onHandleSystemEvent() {
        // Every back event is consumed, so back never dismisses this dialog. Only ACTION_DOWN
        // shows the prompt, so one press gives one prompt. OK calls System.exit(0) and ends the
        // whole process, while Cancel just closes the prompt.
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
        bundle = getArguments();
        // Registers this fragment so results arriving in onActivityResult can be matched to the
        // provider flow that started them.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Clicked ids are compared with ids resolved by name on each click; an id matching none of
        // the four does nothing.
        if(v.getId()==ResourcesUtil.getId("pd_sdk_login_google_iv")){
            onGoogleLogin();
        }else if(v.getId()==ResourcesUtil.getId("pd_sdk_login_naver_iv")) {
            onNaverLogin();
        }else if(v.getId()==ResourcesUtil.getId("pd_sdk_login_facebook_iv")){
            onFbLogin();
        }else if(v.getId()==ResourcesUtil.getId("pd_sdk_login_guest_iv")){
            onGuestLogin();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private void onGuestLogin() {
        //进入游客模式
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKGuestConfirmFragment",bundle);
    }

    private void onAccountLogin() {
        //用账号密码登录
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKLoginFragment",bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to ThirdManager, and super is not called.
        ThirdManager.getInstance().onFragmentResult(this,requestCode,resultCode,data);
    }

    /**
     * Each provider singleton receives this fragment, so its result returns here, along with the
     * same arguments bundle.
     */
    public void onFbLogin() {FacebookApi.getInstance().Login(this,bundle);}
    public void onNaverLogin() {NaverApi.getInstance().Login(this,bundle);}
    public void onGoogleLogin() {GoogleApi.getInstance().Login(this,bundle);}

    /**
     * 生成PDSDKMainFragment 实例对象
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        // The bundle is stored as the fragment arguments, where initData reads it back. The dialog
        // style is also looked up by name.
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }
}
