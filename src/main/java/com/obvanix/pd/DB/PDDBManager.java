/*
 * Keeps one process-wide store of signed-in accounts. Each change is mirrored into a database,
 * reached through the PDDBMaster that init installs, and into a shared-preferences copy written
 * through SPUtils. login, logout and deleteAcc write to both. getAcclist and getLoginAcc read the
 * database first and rebuild an account from the preferences copy when the database gives nothing
 * usable. init must succeed before the other calls, since they reach the database through
 * getmPddbMaster, which is null until then.
 */
package com.obvanix.pd.DB;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库管理器
 */

public class PDDBManager {
    private Context mContext;
    private String mDbName;
    private PDDBMaster mPddbMaster;

    /**
     * Returns the single instance, which the holder class creates on first use.
     */
    public static PDDBManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /*静态初始化器，由JVM来保证线程安全*/
        private static PDDBManager instance = new PDDBManager();
    }

    /**
     * Builds a fresh PDDBMaster and installs it only when its init reports success, so a failed
     * init returns false and leaves any earlier master in place.
     */
    public boolean init(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
        PDDBMaster tempDbMaster = new PDDBMaster();
        if (!tempDbMaster.init(context, dbName)) {
            return false;
        }
        setmPddbMaster(tempDbMaster);
        return true;
    }

    public PDDBMaster getmPddbMaster() {
        return mPddbMaster;
    }

    public void setmPddbMaster(PDDBMaster pddbMaster) {
        mPddbMaster = pddbMaster;
    }

    /**
     * 登陆成功后将账号信息进行存储
     * @param acc
     * @param token
     * @param uid
     * @param tokentype
     * @param type
     */
    public void login(String acc, String token, String uid, String tokentype, String type) {
        // Database failures are caught here so that the preferences copy below is still written.
        try {

            PdAccBean temp = new PdAccBean();
            temp.setmAcc(acc);
            temp.setmToken(token);
            temp.setmState(PDDBMaster.STATE_LOGIN_SUCCESS);
            temp.setmType(tokentype);
            temp.setmUserID(uid);
            Date date = new Date(System.currentTimeMillis());
            // Stored in whole seconds, truncated: 5,500 ms becomes 5.
            temp.setmTimeStamp(date.getTime() / 1000);
            temp.setAccountType(type != null ? type : "pd");
            getmPddbMaster().login(temp);
        }catch (Exception e){
            PDLog.e("login 数据库读写失败");
            // The reported message is capped at 120 characters: a 300-character message is cut to
            // its first 120, and a 40-character one is sent whole.
            int subIndex = 120;
            StringBuilder extInfo = new StringBuilder();
            String tempInfo = e.getMessage() != null ? e.getMessage() : e.toString();
            if (tempInfo.length() < subIndex) {
                subIndex = tempInfo.length();
            }

            extInfo.append("uid:").append(uid).append("|").append(tempInfo.substring(0, subIndex));
            // Reports the failure as game event "968", carrying the uid and the shortened message.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "968", extInfo.toString());
        }
        PDLog.d("登录数据写入sp");
        // Runs whether or not the database write succeeded; the state is stored as the text form
        // of STATE_LOGIN_SUCCESS.
        SPUtils.setLoginInfoSP(token, acc, uid,tokentype,type, PDDBMaster.STATE_LOGIN_SUCCESS+"");
        PDLog.d("登录数据写入sp成功");
    }

    /**
     * @param num 获取数据的数量
     *            查询用户信息
     */
    public List<PdAccBean> getAcclist(int num) {

        // Starts as an empty list so that a database exception still reaches the fallback below.
        List<PdAccBean> myList = new ArrayList<>();

        try {
            myList =  getmPddbMaster().getAccList(num);
        }catch (Exception e){
            PDLog.e("当前list获取异常");
        }
        // When the database yields no rows, the result is a one-element list rebuilt from the
        // preferences copy of the last login; Integer.parseInt throws if the stored state is not
        // numeric.
        if(myList.isEmpty()){
            PDLog.e("当前list为空");
            myList = new ArrayList<>();
            PdAccBean bean = new PdAccBean();
            bean.setmUserID(SPUtils.getLoginInfoSP("pdsdk_logininfo_userid"));
            bean.setmToken(SPUtils.getLoginInfoSP("pdsdk_logininfo_token"));
            bean.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            bean.setAccountType(SPUtils.getLoginInfoSP("pdsdk_logininfo_accounttype"));
            bean.setmType(SPUtils.getLoginInfoSP("pdsdk_logininfo_token_type"));
            bean.setmState(Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_state")));
            myList.add(bean);
        }
        return myList;
    }

    /**
     * 删除帐号
     */
    public void deleteAcc(PdAccBean bean) {
        getmPddbMaster().delete(bean);
        // Removes the whole preferences file, not just this account's entry, so the fallback
        // readers lose their copy as well.
        SPUtils.removeLoginInfoSPFile();
    }

    /**
     * 注销某个账户
     */
    public void logout() {

        getmPddbMaster().logout();
        // Only the state key is changed, so the rest of the preferences copy stays available to
        // getLoginAcc.
        SPUtils.updateLoginInfoSP("pdsdk_logininfo_state", PDDBMaster.STATE_LOGOUT+"");
    }

    /**
     * 获取当前登录账号
     */
    public PdAccBean getLoginAcc() {
        PdAccBean temp = new PdAccBean();
        try {
            temp = getmPddbMaster().getLoginAcc();
            // An account with an empty user id counts as not found, so the most recent login is
            // tried next.
            if(TextUtils.isEmpty(temp.getmUserID()))
                temp = getmPddbMaster().getLastLoginAcc();
        } catch (Exception e) {
            PDLog.e("获取当前登录信息失败");
            PDLog.e(e.toString());
        }
        // Reached both when the lookups found no user id and when they threw; the account is then
        // rebuilt from preferences.
        if(TextUtils.isEmpty(temp.getmUserID())){
            PDLog.e("从数据库获取数据失败，从sp中获取");
            temp = new PdAccBean();
            temp.setmUserID(SPUtils.getLoginInfoSP("pdsdk_logininfo_userid"));
            temp.setmToken(SPUtils.getLoginInfoSP("pdsdk_logininfo_token"));
            temp.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            temp.setAccountType(SPUtils.getLoginInfoSP("pdsdk_logininfo_accounttype"));
            temp.setmAcc(SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
            temp.setmType(SPUtils.getLoginInfoSP("pdsdk_logininfo_token_type"));
            temp.setmState(Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_state")));
        }
        return temp;
    }
}
