/*
 * Shows a confirmation dialog for QR-code login that displays the nickname stored in user
 * preferences and offers confirm and cancel buttons. Confirm hands off to
 * PdQrcode.PdhandleqrcodeLogin, and cancel reports RESULT_CODE_CANCEL with an empty Bundle through
 * PDReflectResult. Either way the dialog is dismissed and the host activity finished. The back key
 * is swallowed, so the two buttons are the only way out. onAttach must run before onCreateView,
 * which needs the stored activity to resolve the layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDSDKQrcodeLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener,View.OnClickListener{

    private Activity mActivity;
    private Bundle mBundle;
    private LinearLayout login;
    private boolean isNetwork = false;
    private TextView userName_tv;
    private Button confirm;
    private Button cancel;
    private String Name;


    @Override
    public void onDestroy(){   
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Kept for resource lookup in onCreateView and for finishing the host once a button is
        // tapped.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // initView runs before initEvent because initEvent registers listeners on the buttons that
        // initView looks up.
        View layout = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_qrcode_login_confirm", mActivity), container, false);

        initView(layout);
        initData();
        initEvent();

        return layout;
    }

    @Override
    public void onResume(){
        super.onResume();
        // 取得視窗大小
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view){
        userName_tv = view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_username_tv"));
        // Read once per view creation, so a nickname changed while the dialog is open is not
        // shown.
        Name = SPUtils.getUserInfoSP("nickname");
        userName_tv.setText(Name);
        
        confirm=view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_ok"));
        cancel=view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_canel"));
        
        
    }

    @Override
    protected void initEvent(){
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back key events keeps the dialog from handling back itself;
                // every other key returns false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });
    }

    @Override
    protected void initData(){
        mBundle = getArguments();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent){
        return false;
    }

    public static PDSDKQrcodeLoginFragment newInstance(Bundle bundle){
        PDSDKQrcodeLoginFragment instance = new PDSDKQrcodeLoginFragment();
        instance.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL, themed with the SDK's dialog style.
        instance.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    @Override
    public void onClick(View view){
        if(view==confirm){
            PdQrcode.PdhandleqrcodeLogin();
            // dismissAllowingStateLoss lets the dismiss go through even if the activity's state
            // has already been saved.
            dismissAllowingStateLoss();
            mActivity.finish();
        }
        if(view==cancel){
            PDLog.d("user cancel qrcode confirm");
            PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_CANCEL,new Bundle());
            dismissAllowingStateLoss();
            mActivity.finish();
          
        }
    }
}
