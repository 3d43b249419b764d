/*
 * Shows the SDK's login chooser dialog and sends each tap to a login path, but only while both the
 * privacy and user agreement toggles are on. Third-party logins go to singleton APIs, which get
 * this fragment and the arguments bundle. Email login switches the host activity to another dialog
 * fragment, and guest login registers the device over HTTP and reports the result through
 * PDReflectResult. Order matters: onAttach stores the activity, then onCreateView runs initView,
 * initData and initEvent in turn, so views and the bundle exist before listeners use them. Results
 * from third-party screens return through onActivityResult to ThirdManager.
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
 * Every view field is looked up by resource name through ResourcesUtil. A layout without one of
 * these ids leaves that field null, and only the Twitter button is checked for null before use.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Holds the arguments read in initData. The same object goes to every login API and to
     * changeDialogFragment, and the guest and certification paths write keys into it, so those
     * keys reach whatever screen receives it next.
     */
    private Bundle bundle;
    private Activity mActivity;
    private ImageView imageTitle;
    private ImageView back;
    private boolean isOut = false;
    private AlertDialog dialog;

    private boolean isNetwork = false;
    private String mAccountStr;

    private Button btnGuestLogin;
    private Button btnFacebookLogin;
    private Button btnGooglePlus;
    private Button btnWechatLogin;
    private Button btnEmailLogin;
    private Button btnGuestConfirm;
    private Button btnGuestCancel;
    private Button btnTwitterLogin;
    private Button btnMoreLogin;
    private LinearLayout mMoreLoginLL;
    private GridView mMoreLoginGridview;
    private ImageView mMoreLoginBack_iv;
    /**
     * Starts empty, then initMoreGridView replaces it with the list from ThirdManager. Grid item
     * positions index into this field, so it must stay the list given to the adapter.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList=new ArrayList<>();

    private ImageButton privacy_ib;
    private ImageButton useragreement_ib;
    private TextView privacy_tv;
    private TextView useragreement_tv;

    private String privacy_tips;
    private String privacy_hint;
    private String agreement_tips;
    private String agreement_hint;

    /**
     * Set to false for one second after a page opens, so a quick double tap on a policy link opens
     * only one page.
     */
    private boolean canShowWeb= true;//计算是否可以显示web界面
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

        // The layout is resolved by name at run time, which needs mActivity, so onAttach must have
        // run first.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // initView must run before initEvent, which attaches listeners to the views it finds.
        // initData runs between them so that bundle is set before any tap can reach a login call.
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog size comes from two dimension resources and is applied again on every resume.
        int Width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int Height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(Width, Height);

    }

    @Override
    protected void initView(View view) {
        btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnWechatLogin= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
        btnFacebookLogin= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnEmailLogin= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
        btnTwitterLogin= (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
        btnMoreLogin=(Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));

        mMoreLoginLL= (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
        mMoreLoginGridview=(GridView) view.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
        mMoreLoginBack_iv=(ImageView) view.findViewById(ResourcesUtil.getId("pd_more_close_iv"));

        privacy_ib=(ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv=(TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));


        useragreement_ib=(ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv=(TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));

        // Each text is looked up by name in the host package. getIdentifier returns 0 for an
        // unknown name, and getString then throws.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips","string", mActivity.getPackageName()));
        privacy_hint= mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint","string", mActivity.getPackageName()));

        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips","string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint","string", mActivity.getPackageName()));

        // Both consent toggles start selected, so the login buttons work until the user turns one
        // off.
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);

        initMoreGridView();
    }

    /**
     * 初始化更多登陆的GridView
     */
    private void initMoreGridView(){
        // The adapter and the item click handler both use this same list object, so a grid
        // position maps to the right bean.
        mPDMoreLoginBeansArrayList=ThirdManager.getInstance().getMoreLoginBeansList();
        MyGridViewAdapter adapter=new MyGridViewAdapter(mActivity,mPDMoreLoginBeansArrayList);
        mMoreLoginGridview.setAdapter(adapter);



    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {


        btnGuestLogin.setOnClickListener(this);
        btnWechatLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        // The Twitter button may be absent from the layout, so it is the only button checked for
        // null.
        if(btnTwitterLogin!=null){
            btnTwitterLogin.setOnClickListener(this);
        }
        btnEmailLogin.setOnClickListener(this);
        btnMoreLogin.setOnClickListener(this);

        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of consent. isUserConfirmed reads it
                // directly, and no other field tracks the toggle.
                if(privacy_ib.isSelected()){
                    privacy_ib.setSelected(false);
                }else{
                    privacy_ib.setSelected(true);
                }
            }
        });
        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(useragreement_ib.isSelected()){
                    useragreement_ib.setSelected(false);
                }else{
                    useragreement_ib.setSelected(true);
                }
            }
        });



        /**
         * 禁止GridView滚动
         */
        mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed, which stops scrolling. Down and up events still
                // pass through, so taps keep reaching the item click handler.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true; // 禁止GridView滚动
                }
                return false;
            }
        });
        /**
         * GridView 每个条目点击事件
         */
        mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the bean's login name string, not the position. A name that
                // matches none of the cases is only logged.
                String loginName=mPDMoreLoginBeansArrayList.get(position).getLoginName();
                PDLog.d("点击了登陆方式 ："+loginName);
                // Consent is checked on every tap, so turning a toggle off after the grid opens
                // still blocks these logins and shows a toast.
                if(isUserConfirmed()){
                    switch (loginName){
                        case "facebook":
                            FacebookApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "google":
                            GoogleApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "twitter":
                            TwiiterApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "line":
                            LineApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "naver":
                            NaverApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "viki":
                            VKApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "ins":
                            InsApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        case "wechat":
                            WechatApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
                            break;
                        default:
                            PDLog.e("未找到的登陆类型,请查看");
                            break;
                    }
                }
            }
        });

        /**
         * 返回去
         */
        mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only hides the panel; onMoreLogin is what shows it.
                if(mMoreLoginLL.getVisibility()==View.VISIBLE)
                    mMoreLoginLL.setVisibility(View.GONE);
            }
        });

        // A tap on the span opens the privacy page through openweb. A TextView does not deliver
        // taps to clickable spans without the LinkMovementMethod set just below.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());


        // Registered last. It calls getDialog(), so the dialog must already exist when initEvent
        // runs.
        onHandleSystemEvent();
    }


    /**
     * 判断是否被用户确认协议
     * @return
     */
    private boolean isUserConfirmed(){
        // Returns true only when both toggles are selected. Otherwise it shows a toast and returns
        // false, and each caller then skips its login.
        if(privacy_ib.isSelected()&&useragreement_ib.isSelected()){
            PDLog.d("玩家勾选了协议");
            return true;
        }else{
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * The argument is a page key such as "privacy" or "agreement", passed to the web view created
     * through PDUCPaymentActivity. After a page opens, further calls are ignored until the
     * main-thread handler resets canShowWeb one second later.
     */
    private void openweb(String url) {
        if(canShowWeb) {
            UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(mActivity, url, "");
            PDUCPaymentActivity.CreateWebView(mActivity, userDefinedWebviewBase);
            canShowWeb=false;
            Handler handler=new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb=true;
                }
            },1000);
        }
    }

    /**
     * 处理系统按钮事件, 目前实现点击物理返回按钮
     */
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses are always consumed, so back never closes this dialog. The exit
                // prompt appears on key down only, so the matching key up does not show a second
                // prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ends the whole process, not just this dialog.
                                        System.exit(0);
                                    }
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
        // getArguments returns null if the fragment was built without newInstance, and guest login
        // would then fail at bundle.putString.
        bundle=getArguments();
        // Binds the third-party login helpers to this fragment. onActivityResult later forwards
        // results back to them through ThirdManager.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Each id is resolved by name on every tap and compared in turn. A view whose id matches
        // none of them does nothing.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            //游客登录
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {
            //微信登录
            onWechatLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            //facebook登录
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            //googleplus登录
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
            //邮箱登录
            onEmailLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
            //更多登陆登录
            onMoreLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
            //twitter 登录
            onTwitterLogin();
        }

    }

    /**
     * twitter登陆接口
     */
    private void onTwitterLogin() {
        if(isUserConfirmed()){
            TwiiterApi.getInstance().Login(PDSDKLoginFragmentSpinner.this,bundle);
        }
    }

    /**
     * 更多登陆方式，开启GridView
     */
    private void onMoreLogin(){
        // Works as a toggle: a second tap hides the grid panel again. Without consent the panel
        // keeps its current state.
        if(isUserConfirmed()){
            if(mMoreLoginLL.getVisibility()==View.VISIBLE){
                mMoreLoginLL.setVisibility(View.GONE);
            }else{
                mMoreLoginLL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded with no request code check here, so ThirdManager decides which
        // login it belongs to.
        ThirdManager.getInstance().onFragmentResult(this,requestCode,resultCode,data);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    public void onGuestLogin() {

        if(isUserConfirmed()){
            doGuestConfirm();
        }

    }

    public void onFbLogin() {
        if(isUserConfirmed()){
            FacebookApi.getInstance().Login(this, bundle);
        }
    }

    public void onWechatLogin() {
        if(isUserConfirmed()){
            WechatApi.getInstance().Login(this,bundle);
        }
    }

    public void onGoogleLogin() {

        if(isUserConfirmed()){
            GoogleApi.getInstance().Login(this, bundle);
        }

    }

    private void onEmailLogin() {

        // Casts the host activity to PDSDKMainActivity, so this fragment must be hosted by that
        // activity.
        if(isUserConfirmed()){
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }

    }

    /**
     * Use this instead of the constructor so the arguments and dialog style are set before the
     * fragment is shown.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The progress hud stays up until the request's success or failure callback hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        // Marks the shared bundle as a guest account before the request. The key stays in the
        // bundle even if registration fails.
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The data payload is turned into a string here and parsed again as JSON in
                // doGuestLoginSuccess.
                doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int code, String errorMsg, Object errorData) {
                PDLog.e("guest login failed " + code + " " + errorMsg);
                handleErrorCode(code, errorMsg, errorData);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void handleErrorCode(int errorCode, String errorMsg, Object inErrorData) {

        // Only four codes are handled. For any other code, failure means just the log line and
        // onFailed hiding the hud.
        switch (errorCode) {
            case 10111104: {
                PDProgressHelper.getInstance().hideHud();
                break;
            }

            case 10111105: {
                PDProgressHelper.getInstance().hideHud();
                break;
            }

            // Only logs; the dialog stays open and nothing is sent back.
            case 10111106: {
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            }

            case 10111107: {
                // For this code errorData must be a JSONObject. The flag read from it and
                // content_type 1000 go into the bundle before the switch to the certification
                // fragment.
                JSONObject dataObj = (JSONObject) inErrorData;
                String  flag = BaseMethod.getCertificationFlag(dataObj);

                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            }
        }
    }

    private void doGuestLoginSuccess(String result) {
        try {

            // The local Bundle hides the field, so the result carries only token, userid,
            // account_id and nickname. For an id of "42", both account_id and nickname become
            // "Guest_42".
            JSONObject object = new JSONObject(result);
            Bundle bundle = new Bundle();
            String id = object.getString("id");
            // The value is not used, but getString throws when "recode" is absent, which sends the
            // response to the failure branch.
            object.getString("recode");
            String token=object.getString("token");
            String userid=object.getString("userid");
            bundle.putString("token",token);
            bundle.putString("userid",userid);
            mAccountStr = "Guest_"+id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // Saving to the local database is best effort. Its exceptions are caught here, so the
            // success callback already sent is never followed by a failure callback.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id,
                            token, userid, "ACCOUNT",
                            "guest_acc_type");
                }
            } catch (Exception e) {
            }

            // Finishing the host activity closes the whole login flow once the result has been
            // sent.
            this.mActivity.finish();
        } catch (Exception e) {
            // Any parse error reports failure with the token "errorToken" and leaves the activity
            // open.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle=new Bundle();
            bundle.putString("token","errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }

    }



}
