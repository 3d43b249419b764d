/*
 * Links the currently logged-in guest account to a third-party provider, 500 ms after the dialog's
 * events are set up. The provider key comes from the "bind_guest_type" argument, and the account
 * comes from the local database. Only when that account's type is "guest_acc_type" are its token
 * and user id packed into a Bundle and passed to the matching provider's Bind call. A failed check
 * shows a message and finishes the host activity. Provider results come back through
 * onActivityResult to ThirdManager, so initData registers this fragment with ThirdManager before
 * the delayed bind can run.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;

public class PDSDKBindGuestFragment extends BaseDialogFragment implements View.OnClickListener {

    private Activity mActivity;


    private PdAccBean mThirdLoginInfo;
    private AnimationDrawable mAnim;

    private Timer mTimer;
    private int mT;
    private static int TIME_OUT = 12;
    private Bundle mBindGuestInfoBundle;
    private String mBind_type;
    private PdAccBean mPDLoginBean;
    private Bundle mBundle;
    private boolean isDismiss = false;
    /**
     * Main-looper handler created in initEvent, which holds the pending bind runnable.
     */
    private Handler mHandler;


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // A null token clears every pending callback, so the delayed doBindGuest cannot run
            // against a destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
        }
        mAnim = null;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View mView = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity), container, false);
        // The order matters: initData fills mBundle, and the bind scheduled by initEvent reads it
        // 500 ms later.
        initView(mView);
        initData();
        initEvent();
        return mView;
    }

    @Override
    protected void initView(View view) {

    }


    @Override
    protected void initData() {
        mBundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
    }


    @Override
    protected void initEvent() {

        // Returning true consumes the back key, so the dialog cannot be closed that way; other
        // keys fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        mHandler = new Handler(Looper.getMainLooper());

        // Runs on the main looper, so each provider's Bind is called on the UI thread.
        mHandler.postDelayed(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                doBindGuest();
            }
        }, 500);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void doBindGuest() {
        if (checkBindInfo()) {
            mBindGuestInfoBundle = new Bundle();
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            // checkBindInfo has already guaranteed that mBind_type is non-empty. An unrecognised
            // value is only logged, and the activity stays open.
            switch (mBind_type) {
                case "bind_fb":
                    FacebookApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_google":
                    GoogleApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_twitter":
                    TwiiterApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_line":
                    LineApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                case "bind_naver":
                    NaverApi.getInstance().Bind(this, mBindGuestInfoBundle);
                    break;
                default:
                    PDLog.d("未知的绑定类型");
                    break;
            }
        }
    }

    /**
     * Checks run in order: argument present, stored login exists, account is a guest. The first
     * failure shows a message, finishes the activity and returns false. It also fills mBind_type
     * and mPDLoginBean for doBindGuest.
     */
    private boolean checkBindInfo() {
        mBind_type = mBundle.getString("bind_guest_type");
        if (TextUtils.isEmpty(mBind_type)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        if (mPDLoginBean == null) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_bundle_error"));
            dismissBindGuest();
            return false;
        }
        // The comparison ignores case, so "GUEST_ACC_TYPE" also passes.
        if (!mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type")) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_bind_guest_not_guest_error"));
            dismissBindGuest();
            return false;
        }
        return true;
    }


    /**
     * The bundle must carry "bind_guest_type"; setArguments keeps it across fragment recreation.
     */
    public static PDSDKBindGuestFragment newInstance(Bundle bundle) {
        PDSDKBindGuestFragment fragment = new PDSDKBindGuestFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Inside PDSDKMainActivity only the dialog closes. Any other host is cast to
        // FragmentActivity and either finishes when its back stack is empty or pops one entry.
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager mFragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (mFragmentManager.getBackStackEntryCount() == 0) {
                mActivity.finish();
            } else {
                mFragmentManager.popBackStack();
            }
        }

    }

    /**
     * Ends the whole host activity, not just this dialog; the null check covers calls made before
     * the fragment is attached.
     */
    public void dismissBindGuest() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands provider sign-in results to ThirdManager so they reach the bind started above.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

}
