package com.obvanix.pd.UI.Base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * dialog fragment的基类，SDK的每个界面都集成该类
 * 由PDSDKMainActivity按类名反射创建，所以子类要保留public无参构造
 */
public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	protected abstract void initView(View view);

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化事件监听器
	 */
	protected abstract void initEvent();

}
