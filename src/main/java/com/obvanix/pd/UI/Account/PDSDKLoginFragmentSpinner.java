/*
 * Presents a login dialog built around a drop-down of accounts saved in the local database. From
 * it the user can sign back in with the selected account's stored token, switch to phone login,
 * use Facebook or Google, or register as a guest by device. The fragment's argument bundle is
 * shared state: each path writes keys into it before handing it to
 * PDSDKMainActivity.changeDialogFragment for the next screen. UserChecked indexes mListSpinner,
 * and the account label and icon are read from that index, so it must stay in range whenever the
 * list is reloaded or an entry deleted. A successful login reports through PDReflectResult,
 * records the login in the database and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PDDBMaster;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.MyListViewAdapter;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 有帐号 输入框改为下拉列表
 *
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener, MyListViewAdapter.deleteLisenter, GoogleApiClient.OnConnectionFailedListener {

    /**
     * commit starts the saved-account login, and login switches to the phone login screen; login
     * and btnGuest may be absent from the layout, so initEvent null-checks them.
     */
    private Button commit, btnFacebook, btnGoogle, btnGuest;
    private Button btnGuestCancel, btnGuestConfirm;
    private ListView listView;
    private RelativeLayout relativeLayout;
    private MyListViewAdapter adapter;
    /**
     * Saved accounts shown in the drop-down, reloaded from the database after every delete and
     * before each login attempt; UserChecked is the index of the selected entry in it.
     */
    private List<PdAccBean> mListSpinner;
    private int UserChecked = 0;
    /**
     * True while the account drop-down is visible; each toggle flips it together with the list
     * visibility and the arrow image.
     */
    private boolean isShow = false;
    /**
     * Drawable resource ids for the account icon, chosen by setAccountPhoto from the selected
     * account's type; phone is the fallback for unknown or missing types.
     */
    private int phone, FB, GP, EM;

    private String type;
    private TextView account;
    private ImageView arrow, photo, imageTitle, back;

    private View ret;
    /**
     * Set on the UI thread when a login starts and cleared from the java.util.Timer thread in
     * startTimer, so it is volatile to make the reset visible across threads.
     */
    private volatile boolean isNetwork = false;
    private PDDBMaster pddbMaster;
    /**
     * The fragment's arguments, mutated in place and passed on to whichever fragment is shown
     * next, so keys written here reach later screens.
     */
    private Bundle bundle;
    private Activity mActivity;
    /**
     * The guest login dialog, kept in a field so the button listeners created in onGuestLogin can
     * dismiss it.
     */
    private AlertDialog dialog;
    private String mAccountStr;
    private Button login;

    @Override
    public void onDestroy() {
        // Drops view and adapter references and empties the account list once the fragment is torn
        // down.
        super.onDestroy();
        commit = null;
        login = null;
        mListSpinner.clear();
        listView = null;
        relativeLayout = null;
        account = null;
        adapter = null;
        mAccountStr = null;
        ret = null;
        arrow = null;
        photo = null;
        type = null;
        imageTitle = null;
    }

    /**
     * Description:onAttach()方法：当Fragment对象和activity建立关联时这个方法被调用
     *
     * @param activity 这个参数就是传递的Activity对象
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups, building dialogs, showing the progress indicator and casting
        // to PDSDKMainActivity to switch fragments.
        mActivity = activity;
    }

    /**
     * 加载布局并初始化控件、数据和事件
     *
     * @param inflater           LayoutInflater
     * @param container          容器
     * @param savedInstanceState Bundle
     * @return view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", mActivity), container, false);
        // initView must run first because initData and initEvent use the views it looks up;
        // initEvent also needs getDialog(), which exists by the time onCreateView runs.
        initView(ret);
        initData();
        initEvent();
        return ret;
    }

    /**
     * 设置Fgm宽高
     */
    @Override
    public void onResume() {
        super.onResume();
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // Done on every resume, after the dialog window exists, so the fixed size from dimension
        // resources overrides the window's default layout.
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        // Account records are deleted through this DB handle, while reloads fetch the manager's DB
        // handle again.
        pddbMaster = PDDBManager.getInstance().getmPddbMaster();
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));

        login = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        listView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        relativeLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        account = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));
        arrow = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        photo = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        phone = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        FB = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        GP = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        EM = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");

        //MAIN界面的标题
        imageTitle = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));
        // The title image may be missing from this layout, so it is filled in only when found.
        if (imageTitle != null) {
            Bitmap bitmap = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_logo_head"));
            imageTitle.setImageBitmap(bitmap);
            imageTitle.setVisibility(View.VISIBLE);
        }

        btnFacebook = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        btnGoogle = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        btnGuest = (Button) view.findViewById(ResourcesUtil.getId("pd_login_guest"));


    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        if (login != null) {
            login.setOnClickListener(this);
        }
        btnFacebook.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        if (btnGuest != null) {
            btnGuest.setOnClickListener(this);
        }
        relativeLayout.setOnClickListener(this);
        // Only the dialog receives key events, so the back handling is attached there rather than
        // to the activity.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 按下键时回调此方法
                //如果按下的是回退键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up event of Back are consumed, so the dialog is never
                    // dismissed by Back; only the down event shows the prompt, giving a single
                    // prompt per press. Confirming it exits the whole process with System.exit(0).
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")).setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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

    @Override
    protected void initData() {
        bundle = getArguments();
        try {
            // Any database error leaves an empty list rather than null, so later size checks stay
            // valid.
            mListSpinner = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            mListSpinner = new ArrayList<>();
        }

        // With no saved account, the label, adapter, item listener and third-party setup are all
        // skipped; the button listeners are still attached afterwards by initEvent.
        if (mListSpinner.size() == 0) return;
        account.setText(mListSpinner.get(UserChecked).getmAcc());

        setAccountPhoto();
        adapter = new MyListViewAdapter(mActivity, mListSpinner, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the empty check, so after an early return UserChecked
                // can still point past an empty list.
                UserChecked = position;
                if (mListSpinner.isEmpty()) return;
                account.setText(mListSpinner.get(UserChecked).getmAcc());
                // Picking an item toggles the drop-down like a tap on the header, then refreshes
                // the icon for the new selection.
                if (isShow) {
                    isShow = false;
                    listView.setVisibility(View.GONE);
                    arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                } else {
                    isShow = true;
                    listView.setVisibility(View.VISIBLE);
                    arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                }
                setAccountPhoto();
            }
        });
        // Registers this fragment with ThirdManager so Facebook and Google results can later be
        // routed back through onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // The id checks are independent ifs compared against runtime resource ids, which cannot be
        // switch case labels.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            // A tap is ignored while a previous login is in flight or there are no saved accounts;
            // startTimer clears isNetwork after MyTimer.getTimer() milliseconds whether or not the
            // request has finished.
            if (mListSpinner.size() != 0 && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    DoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {
            doFaceBookLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {
            doGoogleLogin();
        }
        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {
            onGuestLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            // Passes this fragment's own argument bundle, so keys written earlier, such as
            // account_type from a login attempt, travel with it to the phone login screen.
            bundle.putInt("content_type", 1011);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }
        // Tapping the account header opens or closes the drop-down, keeping isShow, the list
        // visibility and the arrow image in step.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            if (isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                isShow = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                isShow = true;
            }
        }
    }

    /**
     * 防止用户重复点击的计时器
     * 计时结束后将 isNetwork 标志重置为false，允许再次发起登录
     */
    public void startTimer() {
        // A new Timer, and so a new background thread, is created per login tap; the task cancels
        // its own timer after running so that thread ends.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(timerTask, MyTimer.getTimer());
    }

    /**
     * Factory that attaches the arguments and the dialog theme before the fragment is shown;
     * initData later reads those arguments as the shared bundle.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle args) {
        PDSDKLoginFragmentSpinner loginFragment = new PDSDKLoginFragmentSpinner();
        loginFragment.setArguments(args);
        // 0 为 STYLE_NORMAL
        loginFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return loginFragment;
    }


    /**
     * 登录网络请求方法
     */
    private void DoLogin() {
        // The list is reloaded from the database first, and the selected entry is then read at
        // UserChecked, so that index must still fit the reloaded list.
        mListSpinner = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        final String token = mListSpinner.get(UserChecked).getmToken();
        final String userid = mListSpinner.get(UserChecked).getmUserID();
        final String login_type = mListSpinner.get(UserChecked).getAccountType();
        final String account = mListSpinner.get(UserChecked).getmAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        // The stored account type is converted by BaseMethod.getAccounttype, sent with the request
        // and kept in the type field for DoLoginSuccess to save with the login.
        this.type = BaseMethod.getAccounttype(login_type);

        bundle.putString("account_type", type);
        // Auto-login sends only the saved token and the converted type; the other credential
        // fields are sent as empty strings.
        PDLoginRequest.PDAutoLogin(null, mActivity, token, "", "", "", "", "", type, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int status_code, HttpMoudleBase httpMoudleBase) {
                PDLog.i("auto login success");
                PDProgressHelper.getInstance().hideHud();
                // The indicator is hidden before parsing, so DoLoginSuccess runs with it already
                // gone.
                DoLoginSuccess(httpMoudleBase.getData().toString());
            }

            @Override
            public void onFailed(int status_code, String message, Object data) {
                PDLog.e("auto login failed  " + status_code + " " + message);
                // Each failure code picks the next screen: network failure just hides the
                // indicator, activation and certification codes forward the saved credentials to
                // their fragments, and any other code discards the saved account.
                switch (status_code) {
                    case 404: //访问网络失败
                        PDProgressHelper.getInstance().hideHud();
                        break;

                    case 10112409://激活
                        // 将userid和accountid传出
                        String accountid;
                        try {
                            // The activation response is read from data's string form and must
                            // carry an accountid.
                            accountid = new JSONObject(data.toString()).getString("accountid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            // Returning here skips the hideHud call after the switch, so it is hidden first.
                            PDProgressHelper.getInstance().hideHud();
                            return;
                        }
                        bundle.putString("userid", userid);
                        bundle.putString("token", token);
                        bundle.putString("login_name", account);
                        bundle.putInt("content_type", 1011);
                        bundle.putString("accountid", accountid);
                        PDProgressHelper.getInstance().hideHud();
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", bundle);
                        break;

                    case 10112410:
                    case 10112411://实名制  有2种实名情况（10112410和10112411）
                        bundle.putInt("content_type", 1011);
                        bundle.putString("userid", userid);
                        bundle.putString("token", token);
                        bundle.putString("login_name", account);
                        // Here data is cast straight to JSONObject, so this path needs the failure
                        // payload to be a JSONObject rather than its string form.
                        String certification_flag = BaseMethod.getCertificationFlag((JSONObject) data);
                        bundle.putString("certification_flag", certification_flag);
                        // Overwrites the converted account_type written before the request with
                        // the raw stored type.
                        bundle.putString("account_type", login_type);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);

                        break;
                    default:
                        try {
                            // Any other failure removes the selected saved account, reloads the
                            // list and resets the selection to the first entry; with nothing left,
                            // the dialog switches to the main fragment and dismisses itself.
                            pddbMaster.delete(mListSpinner.get(UserChecked));
                            mListSpinner = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                            UserChecked = 0;
                            adapter.setList(mListSpinner);
                            if (mListSpinner.size() == 0) {
                                // account here is the fragment's TextView, qualified because the
                                // local string named account shadows it inside this callback.
                                PDSDKLoginFragmentSpinner.this.account.setText(null);
                                bundle.putInt("content_type", 1011);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                                dismissAllowingStateLoss();
                            } else {
                                PDSDKLoginFragmentSpinner.this.account.setText(mListSpinner.get(0).getmAcc());
                                setAccountPhoto();
                                adapter.setList(mListSpinner);
                            }

                        } catch (Exception e) {
                            PDLog.e(e);
                        }
                        break;
                }
                // This runs for every failure code except the activation path when accountid
                // cannot be parsed, which hides the indicator before returning.
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 登录成功后回调方法
     *
     * @param json 网络请求返回的JSON数据
     */
    private void DoLoginSuccess(String json) {
        try {
            // The account name comes from the label at the time of the response, so it reflects
            // the current selection, not necessarily the one sent.
            mAccountStr = account.getText().toString();
            // The response must contain token and userid; if either is missing, a failure with the
            // placeholder token errorToken is reported instead and the activity stays open.
            JSONObject mJson = new JSONObject(json);
            Bundle bundle = new Bundle();
            String token = mJson.getString("token");
            String user_id = mJson.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", user_id);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the login is saved to the database; a database error is
            // swallowed so the activity still finishes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAccountStr, token, user_id, "ACCOUNT", type);
                }
            } catch (Exception e) {
            }
            mActivity.finish();
        } catch (Exception error) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(error);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * MyListViewAdapter的头像删除
     *
     * @param view  View
     * @param index index
     */
    @Override
    public void deleteAccount(View view, int index) {
        // Only taps on an item's delete control are handled; other views sent through this adapter
        // callback are ignored.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                // The index refers to the list the adapter was showing, so the entry is removed
                // before reloading.
                pddbMaster.delete(mListSpinner.get(index));
                mListSpinner = PDDBManager.getInstance().getmPddbMaster().getAccList(5);

                // Deleting the last saved account leaves nothing to select, so the main fragment
                // is shown instead.
                if (mListSpinner.size() == 0) {
                    account.setText(null);
                    bundle.putInt("content_type", 1011);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", bundle);
                } else {
                    // Deleting the selected account moves the selection to the first entry.
                    // Deleting an earlier one shifts it down by one: with selection 3 and deletion
                    // at 1, it becomes 2 and stays on the same account if the reloaded list keeps
                    // its order.
                    if (UserChecked == index) {
                        UserChecked = 0;
                        account.setText(mListSpinner.get(0).getmAcc());
                        setAccountPhoto();
                    } else if (UserChecked > index) {
                        // 删除了选中项之前的帐号，选中下标随之前移
                        UserChecked--;
                    }
                    adapter.setList(mListSpinner);
                }
            } catch (Exception e) {
                PDLog.e("删除登录帐号失败");
                PDLog.e(e);
            }
        }

    }

    private void setAccountPhoto() {
        // Needs a non-empty list and UserChecked in range. A null or unrecognised type shows the
        // phone icon; for example fb_acc_type shows FB.
        if (mListSpinner.get(UserChecked).getAccountType() != null) {
            if ("em_acc_type".equals(mListSpinner.get(UserChecked).getAccountType())) {
                photo.setImageResource(EM);
            } else if ("fb_acc_type".equals(mListSpinner.get(UserChecked).getAccountType())) {
                photo.setImageResource(FB);
            } else if ("gp_acc_type".equals(mListSpinner.get(UserChecked).getAccountType())) {
                photo.setImageResource(GP);
            } else {
                photo.setImageResource(phone);
            }
        } else {
            photo.setImageResource(phone);
        }
    }

    /**
     * 游客登录弹出框
     */
    public void onGuestLogin() {
        // The guest layout is inflated once, and the ids looked up depend on the domain area.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        // The kr area uses a themed dialog with confirm, cancel and back controls sized by the
        // guest confirm dimensions; every other area uses a plain dialog with ok and back controls
        // sized like the main dialog.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));

            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The registration is started before the dialog is dismissed; its result
                    // arrives later through the request listener.
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            btnGuestCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The window's size and content are set after show(), so the inflated guest view
            // replaces the dialog's own layout.
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int dialog_width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            lp.width = dialog_width;
            int dialog_height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            lp.height = dialog_height;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(view);
        } else {
            dialog = new AlertDialog.Builder(mActivity).create();
            btnGuestConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doGuestConfirm();
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int dialog_width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
            lp.width = dialog_width;
            int dialog_height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
            lp.height = dialog_height;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(view);
        }
        dialog.getWindow().setContentView(view);
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written before the request so the shared bundle records the guest type for any screen
        // shown next.
        bundle.putString("account_type", "guest_acc_type");
        // Registers an account tied to this device; success continues in doGuestLoginSuccess, and
        // failure only hides the progress indicator.
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int status_code, HttpMoudleBase httpMoudleBase) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(httpMoudleBase.getData().toString());
            }

            @Override
            public void onFailed(int status_code, String message, Object data) {
                PDLog.e("guest login failed " + status_code + " " + message);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 游客登录成功后回调方法
     *
     * @param json 解析JSONObject
     */
    private void doGuestLoginSuccess(String json) {
        try {
            // The response must contain id, recode, token and userid; if any is missing, the catch
            // below reports a failure with token errorToken.
            JSONObject jsonobject = new JSONObject(json);
            Bundle bundle = new Bundle();
            String id = jsonobject.getString("id");
            // 仅校验字段存在，缺失时按解析失败处理
            jsonobject.getString("recode");
            String token = jsonobject.getString("token");
            String user_id = jsonobject.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", user_id);
            // The guest name is Guest_ followed by the returned id; for example id 123 gives
            // Guest_123, used both as account id and nickname and saved with type guest_acc_type.
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, user_id, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            mActivity.finish();
        } catch (Exception error) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(error);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    private void doGoogleLogin() {
        // Google and Facebook sign-in receive this fragment and the shared bundle; their results
        // come back through onActivityResult.
        GoogleApi.getInstance().Login(this, bundle);
    }

    private void doFaceBookLogin() {
        FacebookApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Hides any progress indicator left showing when the Google API client fails to connect.
        PDProgressHelper.getInstance().hideHud();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ThirdManager, which handles the third-party login
        // results for this fragment.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

    }
}
