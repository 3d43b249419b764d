/*
 * Wraps a PDDBHelper and the PDAccDao built on it, turning account operations into DAO calls, and
 * defines the two stored states: 1 for logged in and 0 for logged out.
 */
package com.obvanix.pd.DB;

import android.content.Context;

import java.util.List;

/**
 * 数据库管理
 */

public class PDDBMaster {

    private PDDBHelper mHelper;
    private PDAccDao mDao;

    public static final int STATE_LOGIN_SUCCESS = 1;
    public static final int STATE_LOGOUT = 0;

    public boolean init(Context context, String dbName){
        mHelper = new PDDBHelper();
        // The DAO receives the helper before the helper is initialized; the helper's init result
        // is what this method returns.
        mDao = new PDAccDao(mHelper);
        return mHelper.init(context, dbName);
    }

    public boolean save(PdAccBean bean) {

        return mDao.insert(bean);
    }

    public List<PdAccBean> getAccList(int maxNum) {

        return mDao.selectList(maxNum);
    }

    public void delete(PdAccBean bean) {

        mDao.delete(bean);
    }

    public void login(PdAccBean bean) {

        // Upsert by user id: an existing row only has its state set to STATE_LOGIN_SUCCESS,
        // otherwise the whole bean is inserted.
        if (mDao.contain(bean.getmUserID())){
            mDao.updateState(STATE_LOGIN_SUCCESS, bean);
        }else {
            mDao.insert(bean);
        }
    }

    public void BindSuccess(PdAccBean bean) {
        // Does nothing when no row has this user id.
        if (mDao.contain(bean.getmUserID())){
            mDao.BindCn(STATE_LOGIN_SUCCESS, bean);
        }
    }

    public void logout() {
        // updateState receives a new bean with no fields set by this code.
        PdAccBean temp = new PdAccBean();
        mDao.updateState(STATE_LOGOUT, temp);
    }


    public PdAccBean getLoginAcc() {
        return mDao.getLoginBean();
    }
    public PdAccBean getLastLoginAcc() {
        PdAccBean tempBean = new PdAccBean();
        tempBean = mDao.getLastLoginBean();
        return tempBean;
    }


}
