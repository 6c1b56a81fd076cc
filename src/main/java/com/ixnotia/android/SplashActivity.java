/*
 * Runs the launch screen. It drops duplicate launcher starts, goes full screen, obtains privacy
 * consent, optionally requests runtime permissions, then shows a splash ad or waits, and finally
 * starts UnityPlayerNativeActivity. Without prior consent the Privacy dialog drives the flow:
 * agreeing initialises the SDKs and continues, while disagreeing ends the process. With consent
 * already given, the activity goes straight to the permission check or the splash ad. Permission
 * results, splash-ad callbacks, the timeout, failures and the no-ad delay all end in
 * jumpToMainActivity, which hasHandleJump lets run only once.
 */
package com.ixnotia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.melteno.sdk.XiaomiUnions;
import com.ixnotia.admediation.DGAdSplashMgr;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.huoyu.taptomerge.mi.R;
import com.tinypiece.android.common.support.UISupport;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends Activity implements DGAdSplashMgr.DGAdSplashMgrListener {
	private DGAdSplashMgr.DGAdSplashMgrListener mListener;
	private Thread mSplashThread;
	private Handler mHandler = new Handler();
	private RelativeLayout rlSplashContainer;
	String[] permissionStrings = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION"};

	String[] permissionStorageAndPhone = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE"};
	String[] permissionLocations = new String[]{"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION"};

	private MMAdConfig adConfig;

	FrameLayout mContainer;
	private boolean permissions_on;
	/**
	 * Set only on the already-consented path when permissions are requested, so
	 * onRequestPermissionsResult loads the splash ad there. On the agree path it stays false, and
	 * the result jumps straight to the game.
	 */
	private boolean isNeedLoadSplash = false;
	private boolean mAdClicked = false;
	private boolean mAdDismissed = false;
	private boolean mIsPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent reaching a non-root instance means the task already exists, so
		// this copy finishes and the existing task is shown instead of a second splash.
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
			return;
		}
		Utils.setActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideVirtualButton();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.splash_ad);
		UISupport.getInstance().hideSystemUI();

		mContainer = findViewById(R.id.splash_ad_container);
		rlSplashContainer = findViewById(R.id.rl_splash_container);

		adConfig = new MMAdConfig();
		adConfig.supportDeeplink = true;
		adConfig.imageHeight = 1920;
		adConfig.imageWidth = 1080;
		adConfig.viewWidth = 1080;
		adConfig.viewHeight = 1920;
		adConfig.splashAdTimeOut = 3 * 1000;
		adConfig.setSplashActivity(this);
		mContainer = findViewById(R.id.splash_ad_container);
		adConfig.setSplashContainer(mContainer);
		// The ad container is sized to the full display. On API 17 and later getRealSize includes
		// the system bars; getSize on older versions does not.
		ViewGroup.LayoutParams para = mContainer.getLayoutParams();
		Point pt = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(pt);
		} else {
			display.getSize(pt);
		}
		para.width=pt.x;
		para.height=pt.y;

		permissions_on = AppConfig.getGameFunctionSetting(this, "permissions_on", false);
		// This flag is read only on the already-consented path. The agree path requests
		// permissions whenever any are missing.
		boolean alreadyRequested = UserPrefs.getBoolForKey("AlreadyRequestPermissions", false);
		if (!XiaomiUnions.isConsent()){
			String[] actionList = {"《用户协议》", "《隐私政策》"};
			final String[] urlList = { "UserAgreement_URL","PrivacyPolicy_URL" };
			Privacy.showDialog(this, new Privacy.Listener() {
				@Override
				public void onClickAction(String action) {
					try {
						// urlList runs parallel to actionList, so the tapped phrase's index picks
						// the meta-data key. A failing lookup, such as an index outside urlList,
						// is swallowed and nothing opens.
						int i = Utils.indexOf(actionList, action);
						String key = urlList[i];
						String url = DGAdUtils.getMetaData(SplashActivity.this, key);
						if (!TextUtils.isEmpty(url)) {
							WebActivity.startSelf(SplashActivity.this, url);
						}
					} catch (RuntimeException e) {
					}
				}

				@Override
				public void onAgree() {
					XiaomiUnions.onPrivacyAgreed(SplashActivity.this);
					MiCommplatform.getInstance().onUserAgreed(SplashActivity.this);
					((GlobalApplication) getApplication()).initSdk(true);
					// On this path the splash ad is never loaded. Both granted permissions and a
					// permission result lead directly to jumpToMainActivity.
					if (permissions_on) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE) || !Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
								UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
								Permissions.requestPermissions(permissionStrings);
							} else {
								jumpToMainActivity();
							}
						} else {
							jumpToMainActivity();
						}
					} else {
						jumpToMainActivity();
					}
				}

				@Override
				public void onDisagree() {
					// Refusing consent closes the activity and ends the whole process.
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}, actionList);
		} else {
			MiCommplatform.getInstance().onUserAgreed(this);
			// Permissions are requested at most once across launches, because
			// AlreadyRequestPermissions is persisted before the request, and only when the
			// permissions_on setting is enabled.
			if (!alreadyRequested && permissions_on) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE) || !Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
						isNeedLoadSplash = true;
						UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
						Permissions.requestPermissions(permissionStrings);
					} else {
						loadSplashAd();
					}
				} else {
					loadSplashAd();
				}
			} else {
				loadSplashAd();
			}
		}


	}

	public void hideVirtualButton(){
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Immersive mode is reapplied on every resume as well as at creation.
		hideVirtualButton();
		mIsPaused = false;
		// This completes a jump that onSplashAdDismissed held back because the ad had been clicked
		// and the activity was paused.
		if (mAdDismissed) {
			jumpToMainActivity();
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		onWindowFocusChanged(true);
	}

	boolean hasHandleJump = false;
	protected void jumpToMainActivity() {
		// Several callbacks can reach this method, including failure, timeout, dismissal, resume
		// and the delayed no-ad runnable. The flag makes only the first one start the game.
		if (hasHandleJump == false) {
			hasHandleJump = true;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClass(SplashActivity.this, UnityPlayerNativeActivity.class);
			SplashActivity.this.startActivity(intent);
			// Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition between the
			// splash and the game.
			SplashActivity.this.overridePendingTransition(0, 0);
			SplashActivity.this.finish();
		}
	}

	@Override
	public void onSplashAdLoaded() {
		DGAdSplashMgr.getInstance().showSplashAd(mContainer);
	}

	@Override
	public void onSplashAdFailed() {
		jumpToMainActivity();
	}

	@Override
	public void onSplashAdShown() {

	}

	@Override
	public void onSplashAdDismissed() {
		mAdDismissed = true;
		// The jump waits only when the ad was clicked and the activity is paused. In every other
		// case it jumps now.
		if (!mAdClicked || !mIsPaused) {
			jumpToMainActivity();
		}
	}

	@Override
	public void onSplashClicked() {
		mAdClicked = true;
	}

	@Override
	public void onSplashTimeOut() {
		jumpToMainActivity();
	}

	/**
	 * Back presses are ignored, so the splash cannot be left except through the flow.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
	}

	public void loadSplashAd(){
		float splashSetting = AppConfig.getGameFunctionSetting(this, "ad_splash_on", 2.0F);
		// With the default threshold of 2.0, a reported open-day count of 0 gives 1, which is
		// below 2, so the game starts after 2500 ms with no ad. A count of 1 gives 2 and loads the
		// ad.
		int currentOpenDays = UnitySta.getAppOpenDays() + 1;
		if (currentOpenDays >= splashSetting) {
			DGAdSplashMgr.getInstance().setAdConfig(adConfig);
			DGAdSplashMgr.getInstance().init(this);
			DGAdSplashMgr.getInstance().loadAd(this, 5);
		} else {
			DGAdUtils.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					jumpToMainActivity();
				}
			}, 2500);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// The granted results are not inspected. The flow continues the same way whether
		// permissions were granted or denied.
		if(Permissions.REQUEST_CODE == requestCode) {
			if(isNeedLoadSplash) {
				loadSplashAd();
			} else {
				jumpToMainActivity();
			}
		}



	}

	@Override
	protected void onDestroy(){
		DGAdSplashMgr.getInstance().destroy();
		// The static privacy dialog is dismissed here so that it does not outlive this activity's
		// window.
		if (Privacy.dialog != null){
			Privacy.dialog.dismiss();
		}
		super.onDestroy();
	}

}
