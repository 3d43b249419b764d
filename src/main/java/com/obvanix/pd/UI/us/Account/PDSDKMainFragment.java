/*
 * Shows the SDK's login dialog and sends each login choice to its handler, after checking that
 * both consent boxes are ticked. onAttach stores the host activity, then onCreateView runs
 * initView, initData and initEvent in that order, because each step relies on views, strings or
 * the arguments bundle set by the one before. Third-party logins go to singleton API classes,
 * which get this fragment and the arguments bundle, and their activity results come back through
 * onActivityResult to ThirdManager. Guest login opens a confirm dialog, registers by device,
 * parses the JSON reply, reports it through PDReflectResult, records it in PDDBManager and
 * finishes the host activity. Email login and real-name checks replace this fragment through the
 * host PDSDKMainActivity.
 */
package com.obvanix.pd.UI.us.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the click listener for every main-screen login button, and onClick tells them apart by
 * comparing view ids resolved from resource names.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * 上下文
     */
    private Activity mActivity;

    private boolean isOut = false;
    private boolean isNetwork = false;

    /**
     * Built by doGuestLoginSuccess as "Guest_" plus the server id, and used as both account id and
     * nickname.
     */
    private String mAccountStr;
    //主界面的游客登录按钮
    private Button btnGuestLogin;
    //主界面的微信登录、fb登录、google+登录
    private Button btnWechatLogin, btnFacebookLogin, btnGooglePlus;
    //主界面的Email登录
    private Button btnEmailLogin;
    //主界面的Twitter登录
    private Button btnTwitterLogin;
    //主界面的其他登录方式
    private Button btnMoreLogin;
    //游客确认和取消
    private Button btnGuestConfirm, btnGuestCancel;
    //游客确认弹窗的返回按钮
    private ImageView back;

    //dialog
    private AlertDialog dialog;

    /**
     * Holds the fragment arguments read in initData, is passed to every third-party Login call,
     * and is changed in place by the guest flow before being handed to the next fragment.
     */
    private Bundle bundle;

    private ImageView imageTitle;

    private LinearLayout mMoreLoginLL;//其他按钮
    private ImageView mMoreLoginBack_iv;//其他按钮返回键
    private GridView mMoreLoginGridview;//其他按钮gridview
    /**
     * Replaced in initMoreGridView by the list from ThirdManager, and read by position in the grid
     * item click handler, so it must stay the same list the adapter shows.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList = new ArrayList<>();

    private TextView privacy_tv;
    private TextView useragreement_tv;
    private ImageButton privacy_ib;
    private ImageButton useragreement_ib;

    /**
     * Loaded in initView and turned into clickable text in initEvent, so initView must run first.
     */
    private String privacy_tips, privacy_hint;
    private String agreement_tips, agreement_hint;
    /**
     * Guard for openweb: false for one second after a page opens, so repeated taps open a single
     * page.
     */
    private boolean canShowWeb = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, ids, dimensions and styles are all looked up by resource name through
        // ResourcesUtil rather than by R constants.
        View mMainView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        WindowManager manager = mActivity.getWindowManager();
        manager.getDefaultDisplay();
        // initEvent sets listeners on views found by initView and reads strings loaded there, so
        // this order must be kept.
        initView(mMainView);
        initData();
        initEvent();
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog window to fixed sizes from resources each time the fragment resumes.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View mMainView) {
        btnGuestLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnWechatLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
        btnFacebookLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnEmailLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
        btnTwitterLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
        btnMoreLogin = (Button) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));

        mMoreLoginLL = (LinearLayout) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));//更多登录方式ll
        mMoreLoginGridview = (GridView) mMainView.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));//更多登录gridview
        mMoreLoginBack_iv = (ImageView) mMainView.findViewById(ResourcesUtil.getId("pd_more_close_iv"));//更多登录返回键

        privacy_ib = (ImageButton) mMainView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = (TextView) mMainView.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
        useragreement_ib = (ImageButton) mMainView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = (TextView) mMainView.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));

        // getIdentifier returns 0 when no string has this name, and getString(0) then throws
        // Resources.NotFoundException, so these four strings must exist in the app's resources.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

        // Both consent boxes start ticked, so login works at once; unticking either one blocks
        // every login path through isUserConfirmed.
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);
        //更多登陆方式
        initMoreGridView();

    }

    /**
     * 设置更多登陆gridview
     */
    private void initMoreGridView() {
        // The field now points to ThirdManager's list, and the click handler indexes into that
        // same object.
        mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
        MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
        mMoreLoginGridview.setAdapter(adapter);
    }

    /**
     * 给组件设置各种监听事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(PDSDKMainFragment.this);
        btnWechatLogin.setOnClickListener(PDSDKMainFragment.this);
        btnFacebookLogin.setOnClickListener(PDSDKMainFragment.this);
        btnGooglePlus.setOnClickListener(PDSDKMainFragment.this);
        // findViewById returns null when the layout has no such view, so only the Twitter button
        // is optional; the other buttons are used without a check and must exist in the layout.
        if (btnTwitterLogin != null) {
            btnTwitterLogin.setOnClickListener(PDSDKMainFragment.this);
        }
        btnEmailLogin.setOnClickListener(PDSDKMainFragment.this);
        btnMoreLogin.setOnClickListener(PDSDKMainFragment.this);

        // 确认勾选隐私协议
        privacy_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state is the consent flag itself; isUserConfirmed reads it on every
                // login attempt.
                if (privacy_ib.isSelected()) {
                    privacy_ib.setSelected(false);
                } else {
                    privacy_ib.setSelected(true);
                }
            }
        });

        // 确认勾选用户协议
        useragreement_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (useragreement_ib.isSelected()) {
                    useragreement_ib.setSelected(false);
                } else {
                    useragreement_ib.setSelected(true);
                }
            }
        });

        mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes only ACTION_MOVE, so the grid cannot scroll while taps still reach the
                // item click listener.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;//禁止整页滑动
            }
        });

        //gridview的点击事件
        mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The bean's login name chooses the API; a name not in the switch is only logged,
                // and nothing runs if consent is missing.
                String type = mPDMoreLoginBeansArrayList.get(position).getLoginName();
                PDLog.d("点击了登陆方式 ：" + type);
                if (isUserConfirmed()) {
                    switch (type) {
                        case "facebook":
                            FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "google":
                            GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "twitter":
                            TwiiterApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "line":
                            LineApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "naver":
                            NaverApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "viki":
                            VKApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "ins":
                            InsApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        case "wechat":
                            WechatApi.getInstance().Login(PDSDKMainFragment.this, bundle);
                            break;
                        default:
                            PDLog.e("未找到的登陆类型,请查看");
                            break;
                    }
                }
            }
        });

        //返回键的监听事件
        mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the "more" panel that onMoreLogin opens.
                if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
                    mMoreLoginLL.setVisibility(View.GONE);
                }
            }
        });

        // PDSpannableString makes the hint part of the tip text clickable; the listener opens the
        // policy page through openweb.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));

        // Clickable spans only receive taps when the TextView uses LinkMovementMethod.
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));

        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Registered last so the back-key handler is in place once the view is built; it needs
        // getDialog() to be non-null at this point.
        onHandleSystemEvent();
    }

    /**
     * 判断用户是否确认了用户协议和隐私说明
     */
    private boolean isUserConfirmed() {
        // Both boxes must be ticked; otherwise a toast asks for confirmation and the caller does
        // nothing.
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            PDLog.d("玩家勾选了协议");
            return true;
        }
        Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void openweb(String type) {
        // Debounces opening: for taps at 0 ms and 400 ms only the first opens a page, and a tap at
        // 1200 ms opens another, because the posted runnable restores the flag after 1000 ms.
        if (canShowWeb) {
            // The type string ("privacy" or "agreement") is passed to the web view helper, with an
            // empty third argument.
            UserDefinedWebviewBaseImpl w = new UserDefinedWebviewBaseImpl(mActivity, type, "");
            PDUCPaymentActivity.CreateWebView(mActivity, w);
            canShowWeb = false;

            // 一秒内不重复打开网页
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);

        }
    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back opens the exit prompt only on ACTION_DOWN, but returning true for both down
                // and up stops the back key from dismissing the login dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //弹出对话框提示用户是否需要退出游戏
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")).setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the prompt ends the whole process, not just
                                        // this dialog.
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
        // Reads the bundle that newInstance stored as arguments, then has ThirdManager set up
        // third-party SDKs with this fragment before any login button can be pressed.
        bundle = getArguments();
        // 初始化第三方
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared with the clicked view's id; an id
        // that matches none of them is ignored.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            // 游客登录
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {
            // 微信登录
            onWechatLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            // FB 登录
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
            onEmailLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
            // 更多登录
            onMoreLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
            // 推特登錄
            onTwitterLogin();

        }
    }

    private void onTwitterLogin() {
        if (isUserConfirmed()) {
            TwiiterApi.getInstance().Login(this, bundle);
        }
    }

    // 更多登录
    private void onMoreLogin() {
        if (isUserConfirmed()) {
            // Toggles the panel of extra login options, only after consent has been checked.
            if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
                mMoreLoginLL.setVisibility(View.GONE);
            } else {
                mMoreLoginLL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 第三方登录回调
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

    // 游客登录
    public void onGuestLogin() {
        if (isUserConfirmed()) {
            //inflate一个界面，设置给dialog
            View contentView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

            //控件
            btnGuestConfirm = (Button) contentView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            btnGuestCancel = (Button) contentView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            back = (ImageView) contentView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

            //确认按钮的监听事件,dialog消失
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGuestConfirm();
                    // The registration request starts before the dialog closes and carries on
                    // asynchronously after it.
                    dialog.dismiss();
                }
            });

            //取消按钮的监听事件,dialog消失
            btnGuestCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //返回按钮的监听事件，dialog消失
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The guest dialog can only be closed by its own buttons or the back key, not by
            // tapping outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Size and content are applied after show(), once AlertDialog has built its window, so
            // they are not replaced by its default layout.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            lp.height = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(contentView);
        }
    }

    /**
     * FB 登录事件
     */
    public void onFbLogin() {
        if (isUserConfirmed()) {
            FacebookApi.getInstance().Login(this, bundle);
        }
    }

    // 微信登录
    public void onWechatLogin() {
        if (isUserConfirmed()) {
            WechatApi.getInstance().Login(this, bundle);
        }
    }

    /**
     * Google+ 登录
     */
    public void onGoogleLogin() {
        if (isUserConfirmed()) {
            GoogleApi.getInstance().Login(this, bundle);
        }
    }

    // Email登录
    private void onEmailLogin() {
        // Works only when hosted in PDSDKMainActivity; the cast throws otherwise. The same bundle
        // is passed to the email login fragment.
        if (isUserConfirmed()) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to default handling.
        return false;
    }

    /**
     * 新建一个实例
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        // Stores the bundle as arguments, which initData reads back, and applies the SDK dialog
        // style.
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 游客登录的确认事件
     */
    private void doGuestConfirm() {

        PDLog.i("Start regist by guest");
        // Shows the progress HUD before the request; it is hidden on both success and failure.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Writes into the shared arguments bundle, so any fragment later given this bundle, such
        // as the certification fragment, sees the guest account type.
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int pdStatus, HttpMoudleBase resultObj) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is turned into a string and parsed as JSON by
                // doGuestLoginSuccess.
                doGuestLoginSuccess(resultObj.getData().toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int failType, String hint, Object data) {
                PDLog.e("guest login failed " + failType + " " + hint);
                // Runs the error branch before hiding the HUD; the certification branch switches
                // fragments while the HUD is still shown.
                handleErrorCode(failType, hint, data);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Acts on four failure codes; any other code gets no handling here beyond the caller hiding
     * the HUD.
     */
    private void handleErrorCode(int failType, String hint, Object data) {
        switch (failType) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                // 需要实名认证
                String contentFlag = BaseMethod.getCertificationFlag((JSONObject) data);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", contentFlag);

                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    private void doGuestLoginSuccess(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            // A new local bundle, not the arguments bundle, so the login callback receives only
            // token, userid, account_id and nickname.
            Bundle bundle = new Bundle();

            // getString throws JSONException if a key is missing, including the unused "recode",
            // which sends the flow to the failure callback below.
            String userId = obj.getString("id");
            obj.getString("recode");
            String token = obj.getString("token");
            String userid = obj.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userid);

            // The account id comes from "id", not "userid": for id "123" it becomes "Guest_123".
            mAccountStr = "Guest_" + userId;

            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            // The success callback is sent before the local record is saved and before the
            // activity finishes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            try {
                // Saving the record is wrapped in its own try block, so a failure there does not
                // stop finish() or trigger the failure callback.
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + userId, token, userid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            // Closing the host activity ends the login UI after a successful guest login.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // On a parse failure the callback gets RESULT_CODE_FAIL with the token set to
            // "errorToken", and the activity stays open.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

}
