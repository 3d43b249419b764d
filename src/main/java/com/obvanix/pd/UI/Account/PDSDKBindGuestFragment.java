package com.obvanix.pd.UI.Account;

/**
 * 默认地区的游客绑定界面,与jp的实现相同,使每个地区都能绑定游客账号。
 */
public class PDSDKBindGuestFragment extends com.obvanix.pd.UI.jp.Account.PDSDKBindGuestFragment {
}
