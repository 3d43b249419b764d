/*
 * Plain holder for one stored account, with a getter and setter per field and no checks;
 * PDDBManager hands it out as the logged-in account, and the unbind screen reads its token and
 * user ID from it.
 */
package com.obvanix.pd.DB;

/**
 * One row of the pd_acc table. String fields stay null until set.
 */
public class PdAccBean {
    private String mAcc;
    private String mToken;
    private String mUserID;
    /** token type, "ACCOUNT" */
    private String mType;
    /** xx_acc_type */
    private String accountType;
    /**
     * Numeric fields start at 0 rather than null, so an unset state or timestamp reads as 0 and
     * cannot be told apart from a stored 0.
     */
    private int mState;
    private long mTimeStamp;

    public String getmAcc() {
        return mAcc;
    }

    public void setmAcc(String mAcc) {
        this.mAcc = mAcc;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
}
