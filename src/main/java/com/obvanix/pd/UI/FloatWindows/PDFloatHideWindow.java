/*
 * Shows a full-screen, see-through overlay window whose only content is an image view, which
 * starts hidden and is then switched on and off. The constructor does its work in a fixed order:
 * it measures the display, reads the status-bar height, sets up the layout params, then inflates
 * the view and attaches it to the window manager. After that, only showHideView and hideHideView
 * change anything. The image view sits in a static field, so a second instance replaces the
 * reference the first one stored.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

/*============================================================
// 文件功能描述：
//            隐藏到屏幕边界的悬浮球形象
// ============================================================*/
public class PDFloatHideWindow {

    private Context myContext;
    private Activity myActivity;
    private WindowManager mWindowManager = null;
    private LayoutInflater mlayoutInflater = null;
    private RelativeLayout mHideLayout = null;
    private Display myDisplay = null;
    private WindowManager.LayoutParams wmParams;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenHeight_Nobar;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchEndX;
    private float mTouchEndY;
    private int State_Bar_Height = 0;
    /**
     * Static, so the image view from the most recently constructed window is the one that
     * showHideView and hideHideView act on.
     */
    public static ImageView mImageview;
    private RelativeLayout mHideView;
    private boolean mIsRight;
    private int FloatWindow_Location = 0;//0左下 1左上  2右下  3右上
    private boolean isShow = false;
    private boolean isHint = false;

    private ArrayList<Runnable> runnableList = new ArrayList<Runnable>();//存储一系列的runnable

    public PDFloatHideWindow(Activity _activity) {
        // The application context is used for the window service and for inflation, while the
        // activity is kept for the status-bar measurement and the layout lookup.
        myContext = _activity.getApplicationContext();
        myActivity = _activity;
        createHideWindows();
    }

    private void createHideWindows() {
        mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
        myDisplay = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        myDisplay.getSize(size);
        mScreenWidth = size.x;
        State_Bar_Height = PDFloatUtils.getStatusBarHeight(myActivity);
        mScreenHeight = size.y;
        // Example: a 1920-pixel-tall display with a 72-pixel status bar gives 1848.
        mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;
        wmParams = new WindowManager.LayoutParams();
        // The window type comes from the permission check and is 0 when no overlay type applies.
        wmParams.type = PDFloatUtils.checkPemission(myActivity);
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.gravity = Gravity.START | Gravity.TOP;
        // Because the window is not touchable, this full-screen MATCH_PARENT overlay never
        // intercepts touches meant for the app beneath it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.y = mScreenHeight / 3;
        CreateView();
    }

    private void CreateView() {
        // Inflates only when no view exists yet, so an existing layout is reused.
        if (mHideView == null) {
            mHideView = (RelativeLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_hideview_layout", myActivity), null);
        }
        mImageview = (ImageView) mHideView.findViewById(ResourcesUtil.getId("pd_hide_imageView"));
        // Starts gone, so attaching the overlay shows nothing until showHideView is called.
        mImageview.setVisibility(View.GONE);
        mWindowManager.addView(mHideView, wmParams);
    }

    public void showHideView() {
        mImageview.setVisibility(View.VISIBLE);
    }

    public void hideHideView() {
        mImageview.setVisibility(View.GONE);
    }
}
