/*
 * Shows a loading dialog that ignores the back key, with a frame animation and the message from
 * the "msg" argument, and can close itself after a timeout. The timeout runs only if
 * setTimeOutListener is called before the view is created, because initData starts the timer and
 * startTimeOut returns early without a listener. When the countdown on the timer thread expires,
 * it posts a step to the main thread. That step closes the dialog through dismissDialog and
 * notifies the listener, and isDismiss stops it from running once a dismissal has already
 * happened. onDestroy cancels the timer.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PDLoadingDialogFragment extends BaseDialogFragment {
    private ImageView mLoadingImg;
    private TextView mLoadingTv;

    private String mMessage = "";
    private Bundle mBundle;
    private Activity mActivity;
    private AnimationDrawable mAnim;
    private TimeOutListener mTimeOutListener;
    private int mT;
    private Timer mTimer;
    /**
     * Number of one-second ticks before the timeout; startTimeOut shows the exact timing.
     */
    private static int TIME_OUT = 12;
    /**
     * Set once a dismissal has run on the main thread; the timeout step checks it.
     */
    private boolean isDismiss = false;

    public PDLoadingDialogFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The views and animation are dropped, and the timer is cancelled so its thread stops
        // ticking after the fragment is gone.
        mLoadingImg = null;
        mLoadingTv = null;
        mAnim = null;
        mMessage = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(ResourcesUtil.getLayout(
                "pd_sdk_dialog_loading", mActivity), container, false);
        initView(layoutView);
        initData();
        initEvent();
        return layoutView;
    }

    @Override
    protected void initView(View view) {
        mLoadingImg = (ImageView) view
                .findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_ImageView"));
        mLoadingTv = (TextView) view.findViewById(ResourcesUtil
                .getId("pd_sdk_dialog_loading_TextView"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Arguments must hold "msg"; setMessage keeps that key current so a recreated view shows
        // the latest text.
        mMessage = mBundle.getString("msg");
        mLoadingTv.setText(mMessage);
        startAnim();
        startTimeOut();
    }

    @Override
    protected void initEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is consumed on every event, so the key never closes this dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public static PDLoadingDialogFragment newInstance(Bundle bundle) {
        PDLoadingDialogFragment loadingFragment = new PDLoadingDialogFragment();
        loadingFragment.setArguments(bundle);
        loadingFragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_dialog_loading"));
        return loadingFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 在主界面中直接关闭，否则回退栈或结束Activity
        if (mActivity instanceof PDSDKMainActivity) {
            dismiss();
        } else {
            FragmentManager supportFragments = ((FragmentActivity) mActivity)
                    .getSupportFragmentManager();
            int backStackEntryCount = supportFragments.getBackStackEntryCount();
            // With an empty back stack there is nothing to pop, so the whole activity is finished.
            if (backStackEntryCount == 0) {
                mActivity.finish();
            } else {
                supportFragments.popBackStack();
            }
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        // Writing into the arguments as well as the view keeps the message across view recreation
        // and applies it even before the view exists.
        if (getArguments() != null) {
            getArguments().putString("msg", message);
        }
        if (mLoadingTv != null) {
            mLoadingTv.setText(message);
        }
    }

    public void setTimeOutListener(TimeOutListener l) {
        mTimeOutListener = l;
    }

    private void startAnim() {
        mLoadingImg.setBackgroundResource(ResourcesUtil
                .getAnim("pd_sdk_dialog_loading_anim"));
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();
    }

    private void startTimeOut() {
        try {
            if (mTimeOutListener == null) {
                return;
            }
            mT = TIME_OUT;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Post-decrement with the first tick at delay 0: the ticks at 0 s through 11 s
                    // see 12 down to 1, and the tick at 12 s sees 0 and fires. Later ticks see
                    // negative values, so it fires once while the timer keeps running until
                    // onDestroy cancels it.
                    if (mT-- == 0) {
                        final Handler mHandler = new Handler(
                                Looper.getMainLooper());
                        final Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Skips when a dismissal has already run, for example through
                                // dismissDialog.
                                if (isDismiss)
                                    return;
                                // dismissDialog only posts the real dismissal, so the listener
                                // below is called before the dialog actually closes.
                                dismissDialog();
                                mTimeOutListener.dismiss();
                                isDismiss = true;
                            }
                        };
                        mHandler.post(mRunnable);
                    }
                }
            }, 0, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            // Posting to the main looper lets callers on any thread, such as the timer, close the
            // dialog; the animation, however, is stopped at once on the calling thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                    isDismiss = true;
                }
            };
            mHandler.post(mRunnable);
            if (mAnim != null && mAnim.isRunning())
                mAnim.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread when the timeout closes the dialog.
     */
    public interface TimeOutListener {
        void dismiss();
    }
}
