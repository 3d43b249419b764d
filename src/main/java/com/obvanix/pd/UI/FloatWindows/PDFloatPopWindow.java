/*
 * Shows a short text bubble beside a floating ball in its own overlay window and closes it by
 * itself after a fixed delay. The constructor measures the screen, builds wrap-content params,
 * inflates the bubble hidden and attaches it. showPopWindow takes the ball's position and picks a
 * screen quadrant from it. setLayout then sets the text and background and shifts x to one side of
 * the ball. openPopWindow pushes the params, shows the bubble and posts a close task.
 * ClosePopWindow hides the bubble, notifies the callback and cancels every posted task in the
 * runnable list, which links posting to cancelling.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

/*============================================================
// 文件功能描述：
//            气泡提示
// ============================================================*/
public class PDFloatPopWindow {
	private Context myContext;
	private Activity myActivity;
	private WindowManager mWindowManager = null;
	private PDPopCallback myPDPopCallback = null;
	private LayoutInflater mlayoutInflater = null;
	private LinearLayout mPopLayout = null;
	private Display myDisplay = null;
	private WindowManager.LayoutParams wmParams;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mScreenHeight_Nobar;
	private int State_Bar_Height = 0;
	private TextView myTextView;
	private int FloatWindow_Location = 0;//0左下 1左上  2右下  3右上
	private int mFloatWindow_width;//悬浮球宽度
	private int mLayoutWidth;

	/**
	 * Uses the looper of the thread that builds the object, so the auto-close task runs on that
	 * thread.
	 */
	private Handler mhandler = new Handler(Looper.myLooper());
	/**
	 * Holds every close task posted since the last close, so removeAllRunnable can cancel each
	 * one.
	 */
	private ArrayList<Runnable> myRunableList = new ArrayList<Runnable>();//存储一系列的runnable
	private AutoClosePop myClosePop;

	public PDFloatPopWindow(Activity _activity, PDPopCallback _pdPopCallback) {
		myContext = _activity.getApplicationContext();
		myActivity = _activity;
		createPopWindows();
		// The callback is stored after the window is created; only ClosePopWindow reads it, and
		// that cannot run before the constructor returns.
		myPDPopCallback = _pdPopCallback;
	}

	private void createPopWindows() {
		mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
		myDisplay = mWindowManager.getDefaultDisplay();
		Point size = new Point();
		myDisplay.getSize(size);
		mScreenWidth = size.x;
		State_Bar_Height = PDFloatUtils.getStatusBarHeight(myActivity);
		mScreenHeight = size.y;
		mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = PDFloatUtils.checkPemission(myContext);
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		// Only not-focusable, so the bubble itself can still receive touches but does not take key
		// focus.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.y = mScreenHeight / 3;
		createPopView();
		// Attached while still gone, so nothing appears until openPopWindow applies the position
		// and shows it.
		mWindowManager.addView(mPopLayout, wmParams);
	}

	private void getMesure() {
		// An unspecified spec lets the bubble report its natural width for the current text and
		// background.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mPopLayout.measure(w, h);
		mLayoutWidth = mPopLayout.getMeasuredWidth();
	}

	private void createPopView() {
		mPopLayout = (LinearLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_floatwindows_pop", myActivity), null);
		myTextView = (TextView) mPopLayout.findViewById(ResourcesUtil.getId("pop_textView"));
		mPopLayout.setVisibility(View.GONE);
	}

	public void showPopWindow(int x, int y, int mFloatWindow_Width, String information) {
		wmParams.x = x;
		wmParams.y = y;
		mFloatWindow_width = mFloatWindow_Width;
		// The left half is x at or below half the width; the bottom half is y at or above half the
		// height without the status bar. Example: in a 1080×1848 area, x=900 and y=300 give right
		// (900>540) and top (300<924), so location 3.
		if (x <= mScreenWidth / 2) {
			if (y >= mScreenHeight_Nobar / 2) {
				FloatWindow_Location = 0;//左下
			} else {
				FloatWindow_Location = 1;//左上
			}
		} else {
			if (y >= mScreenHeight_Nobar / 2) {
				FloatWindow_Location = 2;//右下
			} else {
				FloatWindow_Location = 3;//右上
			}
		}
		// Must come before openPopWindow, because it adjusts wmParams.x, which the window update
		// then applies.
		setLayout(information);
		openPopWindow();
	}

	private void setLayout(String information) {
		myTextView.setText(information);
		switch (FloatWindow_Location) {
			case 0:
				mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
				// On the left side the bubble starts at the ball's right edge; for example, x=0
				// with a ball width of 120 gives 120.
				wmParams.x = wmParams.x + mFloatWindow_width;
				break;
			case 1:
				mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_up"));
				wmParams.x = wmParams.x + mFloatWindow_width;
				break;
			case 2:
				mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_down"));
				// Measures after the text and background are set so the width reflects them, then
				// puts the bubble's right edge at the ball's left edge; for example, x=900 with a
				// measured width of 300 gives 600.
				getMesure();
				wmParams.x = wmParams.x - mLayoutWidth;
				break;
			case 3:
				mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_up"));
				getMesure();
				wmParams.x = wmParams.x - mLayoutWidth;
				break;
			default:
				mPopLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
				break;
		}
	}

	/**
	 * 添加addAutoClosePop
	 */
	private void addAutoClosePop(Long delayMills) {
		myClosePop = new AutoClosePop();
		// The task is recorded before it is posted so that an early ClosePopWindow can cancel it.
		addRunnable(myClosePop);
		mhandler.postDelayed(myClosePop, delayMills);
	}

	private void openPopWindow() {
		if (mPopLayout != null) {
			// Applies the x and y worked out in showPopWindow and setLayout to the already
			// attached window.
			mWindowManager.updateViewLayout(mPopLayout, wmParams);
		}

		mPopLayout.setVisibility(View.VISIBLE);
		// Schedules the close after PD_CLOSE_POPWINDOW_TIME, which is 3000 ms.
		addAutoClosePop(PDFloatUtils.PD_CLOSE_POPWINDOW_TIME);
	}

	public void ClosePopWindow() {
		// Reached both from the auto-close task and from direct calls; either way all pending
		// close tasks are removed, so none fires afterwards.
		mPopLayout.setVisibility(View.GONE);
		myPDPopCallback.OnFinished();
		removeAllRunnable();
	}

	/**
	 * 添加runnable对象到myRunableList
	 *
	 * @param runnable
	 */
	private void addRunnable(Runnable runnable) {
		PDLog.d("添加Runnable");
		if (myRunableList != null) {
			myRunableList.add(runnable);
		}
	}

	/**
	 * 移除并且清空所有的runnable
	 */
	private void removeAllRunnable() {
		PDLog.d("清除所有的Runnable");
		// removeCallbacks cancels each stored task that is still queued, and clearing the list
		// afterwards stops it from growing across opens.
		for (Runnable runnable : myRunableList) {
			mhandler.removeCallbacks(runnable);
		}
		myRunableList.clear();
	}

	/**
	 * 自动关闭气泡提示
	 */
	class AutoClosePop implements Runnable {

		@Override
		public void run() {
			PDLog.d("关闭气泡提示");
			ClosePopWindow();
		}
	}
}
