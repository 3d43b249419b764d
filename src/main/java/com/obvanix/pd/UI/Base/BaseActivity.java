/*
 * Base for the SDK's fragment activities. Before any resource lookup it swaps the base context for
 * one localized by LangueManager, and in onCreate it caches the display's pixel size, density and
 * a LayoutInflater in protected fields for subclasses. Subclasses supply initView, initData and
 * initEvent, and get short Toast helpers plus "long" helpers that go through PDPopMsg instead of a
 * Toast.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.SystemUtils.LangueManager;

/**
 * activity的基类，其他activity集成该类
 * 
 *
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 设备的像素密度
	 */
	protected float mDensity;
	/**
	 * 设备的宽度
	 */
	protected int mScreenWidth;
	/**
	 * 设备的高度
	 */
	protected int mScreenHeight;
	/**
	 * 布局赋值器
	 */
	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 获得屏幕的宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics are read once here, so they reflect the orientation at creation; a subclass
		// reading the fields before super.onCreate sees zeros.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		mInflater = LayoutInflater.from(this);
	}
	/**
	 * 按SDK设置的语言更新上下文
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// attachBaseContext runs before onCreate, so every resource this activity loads already
		// uses the SDK language rather than the system one.
		super.attachBaseContext(LangueManager.UpdateLangue(newBase));
	}

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化事件监听器
	 */
	protected abstract void initEvent();

	/**
	 * 短时间显示Toast
	 * 
	 * @param text
	 */
	protected void showShortToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param text
	 */
	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示弹出消息
	 * 
	 * @param text
	 */
	protected void showLongToast(int text) {
		PDPopMsg.showMsg(this, text);
	}

	/**
	 * 显示弹出消息
	 * 
	 * @param text
	 */
	protected void showLongToast(String text) {
		PDPopMsg.showMsg(this, text);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

}
