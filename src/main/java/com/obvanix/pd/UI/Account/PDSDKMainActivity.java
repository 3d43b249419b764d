/*
 * Hosts the SDK's dialog screens. The launching intent carries an integer under "content", and
 * initData maps it to one routine. Each routine ends in changeDialogFragment, which loads an
 * area-specific or default BaseDialogFragment subclass by its short name and adds it as a dialog.
 * Every routine hands the same mBundle to its fragment as arguments, so keys written here are what
 * the screens read. myFragment records the last fragment added, so activity results can be
 * forwarded to it; permission results go to PermissionCheckUtils.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;


public class PDSDKMainActivity extends BaseActivity {

    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CLOSE_MSG = 2;

    public static PDSDKMainActivity myActivity;
    private FragmentManager mFragmentManager;
    private Bundle mBundle;
    private String mCurrentTag;
    BaseDialogFragment myFragment;

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // The layout is resolved by name at runtime through ResourcesUtil instead of a generated
        // resource constant.
        setContentView(ResourcesUtil.getLayout("pd_mailactivity_layout", this));

    }

    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        // The launching intent must carry extras, since they are read without a null check; a
        // missing "content" key reads as 0, which matches no case below.
        mBundle = getIntent().getExtras();
        int sdkFuncID = mBundle.getInt("content");
        // 1013 opens the international login screen directly. A value with no case adds no
        // fragment, but the permission helper below is still initialised.
        switch (sdkFuncID) {
            case 1001:
                DoLogin();
                break;
            case 1010:
                doPay();
                break;
            case 1003:
                showUserCneter();
                break;
            case 1012:
                doBindGuest();
                break;
            case 1014:
                doUnbindGuest();
                break;
            case 1011:
                doQrcodeCoonfirm();
                break;
            case 1013:
                changeDialogFragment("PDSDKInternationalLoginFragment", mBundle);
        }
        // Runs after the switch, so the permission helper is set up whichever screen was
        // requested.
        PermissionCheckUtils.getInstance().initPermissionUtils(this);
    }

    private void doUnbindGuest() {
        changeDialogFragment("PDSDKUnbindGuestFragment", mBundle);
    }

    private void doBindGuest() {
        changeDialogFragment("PDSDKBindGuestFragment", mBundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that PermissionCheckUtils, initialised in initData, receives the outcome of
        // its requests.
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 登录
     **/
    public void DoLogin() {
        // Picks the first screen from the stored account list. An empty list shows the main login
        // screen with switch_user_flag true; otherwise the flag is false and only the first entry
        // decides. Without auto-login, the spinner login opens prefilled with its account. With
        // auto-login, state 1 passes token, name, user id and type to the auto-login screen, state
        // 0 falls back to the prefilled spinner, and any other state shows the main screen.
        List<PdAccBean> mAccBeen = null;
        try {
            // A database failure is caught and treated the same as having no saved accounts.
            mAccBeen = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            mAccBeen = new ArrayList<>();//避免空指针错误，创建空对象
        }
        if (mAccBeen.isEmpty()) {
            //还没有账号登录,先直接跳转到主界面
            changeDialogFragment("PDSDKMainFragment", mBundle);
            mBundle.putBoolean("switch_user_flag", true);
        } else {//否则采用历史记录登录,默认取第一个
            // These keys go into mBundle, the object handed to the chosen fragment as its
            // arguments.
            mBundle.putBoolean("switch_user_flag", false);
            if (!PDManager.getInstance().getPdInfo().isbAutoLogin()) {
                //不是自动登录,直接打开登录界面,把已有的账号填进去
                mBundle.putInt("content_type", 1000);
                String login_name = mAccBeen.get(0).getmAcc();
                mBundle.putString("login_name", login_name);
                changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else {
                String mToken = "", login_name = "", mUserID = "", mAccType = "";
                //是自动登录,已经保存token,自动登录
                if (mAccBeen.get(0).getmState() == 1) {
                    mToken = mAccBeen.get(0).getmToken();
                    login_name = mAccBeen.get(0).getmAcc();
                    mUserID = mAccBeen.get(0).getmUserID();
                    mAccType = mAccBeen.get(0).getAccountType();
                    mBundle.putInt("content_type", 1000);
                    mBundle.putString("token", mToken);
                    mBundle.putString("login_name", login_name);
                    mBundle.putString("userid", mUserID);
                    mBundle.putString("account_type", mAccType);
                    changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                } else {//自动登录,把已有的账号填进去
                    if (mAccBeen.get(0).getmState() == 0) {
                        mBundle.putInt("content_type", 1000);
                        String login_name1 = mAccBeen.get(0).getmAcc();
                        mBundle.putString("login_name", login_name1);
                        changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    } else {
                        //其他状态,直接跳转到主界面
                        changeDialogFragment("PDSDKMainFragment", mBundle);
                    }
                }
            }
        }
    }

    //切换fragment,优先使用当前地区的实现
    public void changeDialogFragment(String clazzName, Bundle bundle) {
        // The area-specific class is tried first. For example, area "kr" with "PDSDKMainFragment"
        // gives com.obvanix.pd.UI.kr.Account.PDSDKMainFragment; otherwise the class in this
        // package is used. The target must extend BaseDialogFragment and have a public no-arg
        // constructor. If neither class loads, tmpClazz stays null, newInstance throws, the error
        // is logged and nothing is shown.
        String area_str = null;
        BaseDialogFragment fragment = null;
        Class tmpClazz = null;
        try {
            // If reading the area throws, the outer catch leaves tmpClazz null, and the second try
            // block below only logs the failed instantiation.
            area_str = PDAppInfoUtils.getInstance().getPDDoMainArea();
            String clazzName_checkArea = String.format("com.obvanix.pd.UI.%s.Account.%s", area_str, clazzName);
            try {
                tmpClazz = Class.forName(clazzName_checkArea);
            } catch (ClassNotFoundException e) {
                PDLog.e(String.format("国家[%s],标签[%s]未找到实现,使用默认实现", area_str, clazzName));
                //使用默认页面
                String defaultClassName = String.format("com.obvanix.pd.UI.Account.%s", clazzName);
                try {
                    tmpClazz = Class.forName(defaultClassName);
                } catch (Exception e1) {
                    PDLog.e(e1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fragment = (BaseDialogFragment) tmpClazz.newInstance();
            fragment.setArguments(bundle);
            fragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
            // Recorded before the transaction, so onActivityResult reaches the newest fragment;
            // earlier fragments are not removed here.
            myFragment = fragment;
            // Added without a container and tagged with the short class name.
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved.
            mFragmentManager.beginTransaction().add(fragment, clazzName).commitAllowingStateLoss();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }


    private void doQrcodeCoonfirm() {
        changeDialogFragment("PDSDKQrcodeLoginFragment", mBundle);
    }

    public void showUserCneter() {
        changeDialogFragment("PDSDKUserCenterFragment", mBundle);
    }

    @Override
    public void onBackPressed() {
        //主界面和用户中心不响应返回键
        if (!TextUtils.isEmpty(mCurrentTag)) {
            if (mCurrentTag.equals("PDSDKMainFragment")) {
                return;
            }
            if (mCurrentTag.equals("PDSDKUserCenterFragment")) {
                return;
            }
        }
        super.onBackPressed();
    }

    private void doPay() {

        changeDialogFragment("PDSDKPayMainFragment", mBundle);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the last fragment added receives the result; it stays null until
        // changeDialogFragment has instantiated one.
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
