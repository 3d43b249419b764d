/*
 * Runs a full-screen splash that may be switched off by a property, locks the screen to the
 * configured orientation, and then fades in up to three drawable frames one after another before
 * calling endSplash. In onCreate the isSplash gate runs first, then initSplash, the layout,
 * initView for orientation, and initAnimation, which collects the frame ids. startAnimation shows
 * the frame at index i, and its listener either chains to the next frame or finishes. The fields
 * mConfiguration, mdrawableids and i carry state between these steps, so initView must run before
 * initAnimation.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.obvanix.sdk.channel.platform.interfaces.SplashAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.util.ArrayList;

/**
 * 平台中闪屏界面
 */
public abstract class PlatformSplashActivity extends PdPlatformBaseActivity implements SplashAccessible {
	private ArrayList<Integer> mdrawableids;
	/**
	 * Index into mdrawableids of the frame being shown. onAnimationEnd advances it and nothing
	 * resets it, so the sequence plays once per instance.
	 */
	private int i = 0;
	private ImageView imageView;
	private Configuration mConfiguration;
	private String TAG = "SPLASH";
	private static final String SPLASH_HORIZONTAL_DRAWABLE_PREFIX_NAME = "platform_sdk_splash_horizontal_0";
	private static final String SPLASH_VERTICAL_DRAWABLE_PREFIX_NAME = "platform_sdk_splash_vertical_0";
	private static final String MAINACTIVITY_NAME = "com.obvanix.sdk.platform.content.MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformLog.d("splash！onCreate -> start");
		int layout = this.getResources().getIdentifier("pd_platform_splash", "layout", this.getPackageName());

		// Window features must be requested before setContentView further down, or Android throws
		// an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		checksplashflag();
		
		// When the splash is off, endSplash runs before any layout is set and onCreate returns, so
		// initView and initAnimation never look up views that were never inflated.
		if (!isSplash()){
			endSplash();
			return;
		}
		initSplash();
		this.setContentView(layout);
		initView();
		initAnimation();		
		PlatformLog.d("splash！onCreate -> stop");
	}
	
	/**
	 * Back presses are swallowed, so the splash can only end through endSplash.
	 */
	@Override
	public void onBackPressed() {

		return;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView(){
		int imageviewid = this.getResources().getIdentifier("pd_platform_splash", "id", this.getPackageName());
		imageView = (ImageView) findViewById(imageviewid);

		mConfiguration = this.getResources().getConfiguration();
		// The current orientation counts as matching when both the device and the configuration
		// are landscape, or both are portrait. Otherwise the configured orientation is requested.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape()
				|| mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape()) {
			PlatformLog.d("splash do not change orientation ！");
		} else {
			PlatformLog.d("change orientation splash！");
			this.setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	private void initAnimation(){
		mdrawableids = new ArrayList<Integer>();		
		mdrawableids.clear();
		// Tries the suffixes 1 to 3 on the prefix, for example platform_sdk_splash_vertical_01 to
		// _03. getIdentifier returns 0 for a missing name, and the check below skips those.
		for (int i = 1; i <= 3; i++) {
			int resdrawableid = 0;
			// Horizontal frames are used only when the device is currently landscape and the
			// configuration wants landscape. Every other combination, including one still waiting
			// to rotate, uses the vertical frames.
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape()) {
				resdrawableid = this.getResources().getIdentifier(
						SPLASH_HORIZONTAL_DRAWABLE_PREFIX_NAME + i, "drawable",
						this.getPackageName());
			} else {
				resdrawableid = this.getResources().getIdentifier(
						SPLASH_VERTICAL_DRAWABLE_PREFIX_NAME + i, "drawable",
						this.getPackageName());
			}
			if (resdrawableid != 0) {
				mdrawableids.add(resdrawableid);
			}
		}
		// No frame resources were found, so the animation is skipped and the splash ends at once.
		if (mdrawableids.size() == 0) {
			endSplash();
			return ;
		}
		startAnimation();
		PlatformLog.d("开始动画，一共有" + mdrawableids.size() + "个动画");
	}
	private void startAnimation() {
		imageView.setImageResource(mdrawableids.get(i));
		// Each frame fades from transparent to opaque over 2000 ms, so three frames last about 6
		// seconds in total.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(2000);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example with two frames: i goes from 0 to 1 and the second frame is shown; then
				// i goes to 2, which equals the size, so endSplash is called.
				i++;
				if (i == mdrawableids.size()) {
					endSplash();
				} else {
					startAnimation();
				}
			}
		});
		imageView.setAnimation(animation);
		animation.start();
	}
	
	/**
	 * 获取横竖屏属性
	 */
	private boolean isLandscape() {
		String screen_orientation=getScreen_orientation();
		// A missing property defaults to landscape. Of the other values, only exactly "6" also
		// selects landscape; anything else means portrait.
		if(screen_orientation==null){
			Log.e("PlatformSplashActivity","screen_orientation is null!");
			return true;
		}
		else if(screen_orientation.equals("6")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * 获取横竖屏方向
	 */
	public String getScreen_orientation() {
		return PropertiesUtil.getCommPro(this, "screen_orientation");
	}
	
	/**
	 * 获取闪屏标志
	 */
	public String getSplash_Screen_flag() {
		return PropertiesUtil.getCommPro(this, "splash_screen_flag");
	}
	private void checksplashflag(){
	}
	/**
	 * 获取闪屏标志
	 */
	private boolean isSplash(){
		String Splash_Screen_flag=getSplash_Screen_flag();
		// A missing flag defaults to showing the splash. "1" also shows it; any other value skips
		// it.
		if(Splash_Screen_flag==null){
			Log.e("PlatformSplashActivity","Splash_Screen_flag is null!");
			return true;
		}
		else if(Splash_Screen_flag.equals("1")){
			return true;
		}
		else{
			return false;
		}
	}

}
