/*
 * Shows a dialog where the user types or pastes a nine-character activation code for the account
 * id passed in the arguments, then submits it through PDActivationRequest. onCreateView runs
 * initView, initData and initEvent in that order, so views and arguments are in place before
 * listeners are attached. A successful request rewrites the argument bundle and has
 * PDSDKMainActivity switch to the auto-login fragment. The back button or back key instead
 * switches to a login fragment chosen by whether the database holds any accounts. The
 * canActivation flag keeps a second request from starting while one is pending.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PDDBMaster;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDActivationRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDActivationFragment extends BaseDialogFragment implements TextView.OnEditorActionListener,View.OnClickListener {

    private Button btn_activation;
    private Button btn_get_key;
    private EditText et_act_input;
    private ImageView btn_back;
    private Button btn_paste;
    /**
     * Holds the text of the last clipboard item read by pasteToResult.
     */
    private String resultString = "";
    private Activity mActivity;
    private String mActivation_accountid;
    private String mActivation_code;
    private ClipboardManager mClipboard = null;
    /**
     * The content_type argument; it decides which login_type is passed on after activation.
     */
    private int fragment_type;
    private Bundle mBundle;
    private int mLogin_type;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_activation", mActivity), container, false);
        initView(layoutView);
        initData();
        initEvent();
        return layoutView;
    }

    public static PDActivationFragment newInstance(Bundle bundle) {
        PDActivationFragment loginFragment = new PDActivationFragment();
        loginFragment.setArguments(bundle);
        loginFragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return loginFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is reapplied from the two dimension resources on every resume.
        int mLayoutW = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int mLayoutH = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(mLayoutW, mLayoutH);
    }

    @Override
    protected void initView(View view) {
        btn_paste = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_btn_paste"));
        et_act_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
        btn_activation = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));
        btn_get_key = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_btn_get_key"));
        btn_back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_act_back"));
        et_act_input = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));

    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_activation.setOnClickListener(this);
        btn_get_key.setOnClickListener(this);
        btn_paste.setOnClickListener(this);
        // The back key is consumed on both down and up events, but goBackToLogin runs only on
        // ACTION_UP, so one press switches fragments once.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        goBackToLogin();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Arguments are required here; the account id is read only for content types 1001, 1002,
        // 1010 and 1011 and stays null for any other type.
        mBundle = getArguments();
        fragment_type = mBundle.getInt("content_type");
        switch (fragment_type) {
            case 1001:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1002:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1010:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1011:
                mActivation_accountid = mBundle.getString("accountid");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == ResourcesUtil.getId("pd_sdk_act_back")) {
            goBackToLogin();
        }else if(id == ResourcesUtil.getId("pd_sdk_btn_paste")){
            pasteToResult();
        }else if(id == ResourcesUtil.getId("pd_sdk_btn_activation") && canActivation){
            canActivation = false;
            doActivation();
        }
    }

    private boolean canActivation = true;

    private void doActivation(){
        mActivation_code = et_act_input.getText().toString();
        // Invalid input shows an error message and reopens the button without any network call.
        if (TextUtils.isEmpty(mActivation_code) || !isActivationCode(mActivation_code)) {
            PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_activation_activation_code_error")));
            PDLog.e("激活码格式错误");
            canActivation = true;
            return;
        }
        PDActivationRequest.PDActivationRequest(mActivity, mActivation_accountid, mActivation_code, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase data) {
                // Each outcome clears the guard so the user can submit again.
                canActivation = true;
                HandleAutoLogin();
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailed(int statusCode, String error_msg, Object error_data) {
                canActivation = true;
            }
            
        });
    }
    private void HandleAutoLogin() {
        // 1001 and 1010 map to login_type 0, and 1002 and 1011 map to 1; any other type leaves
        // mLogin_type at its last value, which is 0 if it was never set.
        switch (fragment_type){
            case 1001:
                mLogin_type = 0;
                break;
            case 1002:
                mLogin_type = 1;
                break;
            case 1010:
                mLogin_type = 0;
                break;
            case 1011:
                mLogin_type = 1;
                break;
            default:
                break;
        }
        // The same bundle is reused, so accountid and the other arguments travel on to the next
        // fragment, with content_type overwritten to 1013.
        mBundle.putInt("login_type", mLogin_type);
        mBundle.putInt("content_type", 1013);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
    }
    private void goBackToLogin(){
        // Relies on PDDBManager.init having succeeded; before that getmPddbMaster returns null.
        PDDBMaster dbMaster = PDDBManager.getInstance().getmPddbMaster();
        // With no stored accounts among the at most five read, the plain login fragment is shown,
        // otherwise the spinner variant; both receive content_type 1013.
        if (dbMaster.getAccList(5).isEmpty()) {
            mBundle.putInt("content_type", 1013);
            ((com.obvanix.pd.UI.Account.PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);

        }else {
            mBundle.putInt("content_type", 1013);
            ((com.obvanix.pd.UI.Account.PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    private void pasteToResult(){
        // The clipboard service is fetched once and then reused.
        if (mClipboard == null)
            mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboard != null) {
            //判断剪贴板是否有内容
            if (!mClipboard.hasPrimaryClip()) {
                Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
            } else {
                ClipData cd = mClipboard.getPrimaryClip();
                int count = cd.getItemCount();
                // Each item is converted to text and overwrites resultString, so with several
                // items only the last one ends up in the input field.
                for (int i = 0; i < count; i++) {
                    CharSequence text = cd.getItemAt(i).coerceToText(mActivity);
                    PDLog.i(" item :"+i+":" + text);
                    resultString = text.toString();
                }

                et_act_input.setText(resultString);
            }
        }
    }
    /**
     * 判断激活码是否合理；
     */
    public static boolean isActivationCode(String code) {
        // With matches() the whole string must fit: "ABC123xyz" passes, while an eight- or
        // ten-character string or one containing a hyphen fails.
        String regex = "^[a-zA-Z0-9]{9}";
        Matcher m = Pattern.compile(regex).matcher(code);
        return m.matches();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }
}
