/*
 * Shows a draggable floating ball as an app-level overlay window above the game. The constructor
 * builds the window once, and only when PDFloatUtils grants an overlay type; later show and hide
 * calls just toggle its visibility, and each public method returns early when the window was never
 * built. Touch handling tells a tap, which opens the user center, from a drag, which shows a hide
 * target. Dropping the ball on that target saves a per-user off flag keyed by the game UID; any
 * other drop snaps it to the nearer side edge. Bubbles are placed from the same wmParams position.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/*============================================================
// 文件功能描述：
//            悬浮球：应用级悬浮窗，可拖动并吸附到屏幕左右边，
//            点击打开用户中心，拖到隐藏区域后不再显示(打开用户中心后恢复)
// ============================================================*/
public class PDFloatWindow implements PDPopCallback {
	/**
	 * Application context used for the window service and the per-user flag; myActivity is
	 * replaced on each showFloatWindows call.
	 */
	private Context myContext;
	private Activity myActivity;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams;
	private RelativeLayout mFloatLayout = null;
	private ImageView mBallView;
	private ImageView mTipsPoint;
	private PDFloatPopWindow mPopWindow;
	private PDFloatHideWindow mHideWindow;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mOffset;//悬浮球位置(dp,距屏幕顶部),0为默认位置
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Becomes true once the finger passes the slop, and decides whether the following UP is a tap
	 * or the end of a drag.
	 */
	private boolean isMoved = false;
	/**
	 * True only between showFloatWindows making the ball visible and the next hideFloatWindow.
	 */
	private boolean isShow = false;

	public PDFloatWindow(Activity _activity) {
		this(_activity, 0);
	}

	public PDFloatWindow(Activity _activity, int offset) {
		myContext = _activity.getApplicationContext();
		myActivity = _activity;
		mOffset = offset;
		createFloatWindow();
	}

	private void createFloatWindow() {
		int type = PDFloatUtils.checkPemission(myContext);
		// A type of 0 means no overlay permission; mFloatLayout then stays null, which the public
		// methods check before doing anything.
		if (type == 0) {
			PDLog.e("没有悬浮窗权限,不展示悬浮球");
			return;
		}
		mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		mWindowManager.getDefaultDisplay().getSize(size);
		mScreenWidth = size.x;
		mScreenHeight = size.y;
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = type;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.x = 0;
		// With no offset the ball starts a third of the way down, for example y = 640 on a 1920 px
		// tall screen.
		wmParams.y = mOffset > 0 ? PDFloatUtils.dip2px(myContext, mOffset) : mScreenHeight / 3;

		mFloatLayout = (RelativeLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_floatwindows_layout", myActivity), null);
		mBallView = (ImageView) mFloatLayout.findViewById(ResourcesUtil.getId("pd_float_ball_iv"));
		mTipsPoint = (ImageView) mFloatLayout.findViewById(ResourcesUtil.getId("pd_float_tips_iv"));
		mTipsPoint.setVisibility(View.GONE);
		// Added to the window manager hidden; showFloatWindows makes it visible only after
		// checking the per-user flag.
		mFloatLayout.setVisibility(View.GONE);
		mBallView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onBallTouch(event);
			}
		});
		mHideWindow = new PDFloatHideWindow(myActivity);
		mPopWindow = new PDFloatPopWindow(myActivity, this);
		PDFloatUtils.AddViewSafely(mWindowManager, mFloatLayout, wmParams);
	}

	private boolean onBallTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMoved = false;
				mTouchStartX = event.getRawX();
				mTouchStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mTouchStartX;
				float dy = event.getRawY() - mTouchStartY;
				int slop = PDFloatUtils.dip2px(myContext, 5);
				// Moves under 5 dp on both axes are ignored until the first real drag, so a shaky
				// tap still counts as a click; once dragging, every delta is applied.
				if (!isMoved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
					break;
				}
				// The first real move closes any bubble and shows the hide target, once per drag.
				if (!isMoved) {
					isMoved = true;
					mPopWindow.ClosePopWindow();
					mHideWindow.showHideView();
				}
				wmParams.x += (int) dx;
				wmParams.y += (int) dy;
				// The start point resets to the current point, so each MOVE adds only the distance
				// since the previous event.
				mTouchStartX = event.getRawX();
				mTouchStartY = event.getRawY();
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A CANCEL without movement does nothing; only an UP without movement counts as a
				// tap.
				if (!isMoved) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onBallClick();
					}
					break;
				}
				mHideWindow.hideHideView();
				if (isOnHideView(event.getRawX(), event.getRawY())) {
					//拖到隐藏区域,用户关闭悬浮球
					PDFloatUtils.setUserFloatWindowType(myContext, getUserKey(), false);
					hideFloatWindow(myActivity);
					break;
				}
				//吸附到左右边
				wmParams.x = wmParams.x + mFloatLayout.getWidth() / 2 <= mScreenWidth / 2 ? 0 : mScreenWidth - mFloatLayout.getWidth();
				wmParams.y = Math.max(0, Math.min(wmParams.y, mScreenHeight - mFloatLayout.getHeight()));
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				break;
		}
		return true;
	}

	private boolean isOnHideView(float rawX, float rawY) {
		// The hide target's image is read from a static field of PDFloatHideWindow; when it is
		// null, no drop can count as a hide.
		ImageView hideImage = PDFloatHideWindow.mImageview;
		if (hideImage == null) {
			return false;
		}
		int[] location = new int[2];
		hideImage.getLocationOnScreen(location);
		// The hit box is built in screen coordinates so it can be compared with the raw touch
		// point.
		Rect rect = new Rect(location[0], location[1], location[0] + hideImage.getWidth(), location[1] + hideImage.getHeight());
		return rect.contains((int) rawX, (int) rawY);
	}

	private void onBallClick() {
		mPopWindow.ClosePopWindow();
		PDManager.getInstance().usercenter(myActivity);
	}

	private String getUserKey() {
		return PDManager.getInstance().getPdGameInfo().getGameUid();
	}

	public void showFloatWindows(Activity activity) {
		// Stored before the null check, so later user-center calls use the latest activity even
		// when no window exists.
		myActivity = activity;
		if (mFloatLayout == null) {
			return;
		}
		if (!PDFloatUtils.getUserFloatWindowType(myContext, getUserKey())) {
			PDLog.d("用户已隐藏悬浮球");
			return;
		}
		mFloatLayout.setVisibility(View.VISIBLE);
		isShow = true;
	}

	public void hideFloatWindow(Activity activity) {
		if (mFloatLayout == null) {
			return;
		}
		// The bubble is closed only while the ball is shown.
		if (isShow) {
			mPopWindow.ClosePopWindow();
		}
		mFloatLayout.setVisibility(View.GONE);
		isShow = false;
	}

	/**
	 * 悬浮球显示时在球旁弹出气泡;isforce为true时悬浮球未显示也弹出
	 */
	public void callPopWinows(String information, Boolean isforce) {
		if (mFloatLayout == null) {
			return;
		}
		// When the ball is hidden and force is not true (null counts as false), only the tips dot
		// is shown instead of the bubble.
		if (!isShow && !Boolean.TRUE.equals(isforce)) {
			callTipsPoint();
			return;
		}
		// The bubble is anchored at the ball's current window position and width.
		mPopWindow.showPopWindow(wmParams.x, wmParams.y, mFloatLayout.getWidth(), information);
	}

	public void callTipsPoint() {
		if (mTipsPoint != null) {
			mTipsPoint.setVisibility(View.VISIBLE);
		}
	}

	public void hideTipsPoint() {
		if (mTipsPoint != null) {
			mTipsPoint.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnFinished() {
		PDLog.d("气泡关闭");
	}
}
