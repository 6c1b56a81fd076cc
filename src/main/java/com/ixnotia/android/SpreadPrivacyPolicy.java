/*
 * Shows the privacy policy in a dialog: a WebView loads a URL taken from the app's meta-data, with
 * a title and a close button above it. onCreate sizes the window before filling in the views. The
 * width is 90% of the screen. The height is the real screen height minus the banner height, twice
 * the padding and the status bar height, and the window is pinned to the top. Closing through the
 * button or the back key, and hiding through hidePP, all ask UISupport to hide the system UI
 * again. showPrivacyPolicy builds and shows a new dialog on each call.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.platforms.supports.R;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

import java.lang.reflect.Field;

public class SpreadPrivacyPolicy extends Dialog  {
    protected Context context;
    protected WebView ppWebView;
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
    /**
     * Stays -1 below API 28, where the cutout mode is never read, so the window offset then uses
     * only the padding.
     */
    private int layoutInDisplayCutoutMode = -1;
    /**
     * Gap in pixels above the window; it is taken off the height twice so the window leaves room
     * for a gap above and below.
     */
    private int padding = 10;

    public SpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);
        this.context = context;
    }

    /**
     * getRealMetrics includes the system bars in the size, so the result is the full panel height
     * rather than the usable app area.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Reads the framework's internal status_bar_height resource id by reflection and resolves it
     * through the DGAdUtils context; any failure along the way is logged and gives a fixed 75
     * pixels instead.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> aClass = Class.forName("com.android.internal.R$dimen");
            Object object = aClass.newInstance();
            Field field = aClass.getField("status_bar_height");
            String resId = field.get(object).toString();
            int androidId = Integer.parseInt(resId);
            return DGAdUtils.getContext().getResources().getDimensionPixelSize(androidId);
        } catch (Exception e) {
            Log.d("SpreadPrivacyPolicy" , "get status bar height fail");
            e.printStackTrace();
            return 75;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spread_privacy_policy);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        this.getWindow().setDimAmount(0.8f);

        WindowManager.LayoutParams windowManagerLayoutParams = getWindow().getAttributes();

        // The inner cast drops the fraction of the pixel width before scaling, and the outer cast
        // drops it again after. For example, 1080 pixels gives a width of 972.
        windowManagerLayoutParams.width = (int) ((int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity()), DGAdUtils.getActivity()) * 0.9);
        // Example: a real height of 2340, a banner of 150, a padding of 10 and a status bar of 75
        // give 2340 - 150 - 20 - 75 = 2095 pixels.
        windowManagerLayoutParams.height = getRealScreenHeight(DGAdUtils.getContext()) - DGAdBannerView.getBannerHeightInPixels()
                - padding * 2 - getStatusBarHeight();
        windowManagerLayoutParams.gravity = Gravity.TOP;

        // 支持全面屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Android P处理刘海屏方案
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Takes whatever cutout mode the window already has, from its style or the defaults;
            // this dialog does not set one itself.
            layoutInDisplayCutoutMode = lp.layoutInDisplayCutoutMode;
        }
        // The short-edges mode lets the window extend into the cutout area, so it is pushed down
        // past the status bar as well as the padding.
        if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)  {
            windowManagerLayoutParams.y = getStatusBarHeight() + padding;
        } else {
            windowManagerLayoutParams.y = padding;
        }
        // Width, height, gravity and y are applied together here, after the cutout check has
        // chosen the offset.
        getWindow().setAttributes(windowManagerLayoutParams);

        Button button = findViewById(R.id.pp_close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so the system UI is hidden again on close.
                SpreadPrivacyPolicy.this.dismiss();
            }
        });

        //设置标题
        TextView ppTitleTextview = findViewById(R.id.pp_title_textview);
        ppTitleTextview.setText(R.string.privacy_policy);

        ppWebView = findViewById(R.id.ppWebView);
        // The URL comes from the meta-data entry named PrivacyPolicy_URL in the app's manifest.
        String url = FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        ppWebView.loadUrl(url);
        ppWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //隐私政策页面内的所有跳转都在这个页面内完成
                view.loadUrl(url);
                // Returning true means the WebView does not handle the link itself; the explicit
                // loadUrl above performs the navigation in this same view.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the system UI before the default back handling closes the dialog.
        UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        UISupport.getInstance().hideSystemUI();
        super.dismiss();
    }

    public void showPP() {
        this.show();
    }

    /**
     * hide keeps the dialog and its loaded page, so showPP can show it again, unlike dismiss.
     */
    public void hidePP() {
        UISupport.getInstance().hideSystemUI();
        hide();
    }

    /**
     * The dialog is not kept anywhere, so callers cannot later reach it through hidePP.
     */
    public static void showPrivacyPolicy(Context context) {
        SpreadPrivacyPolicy privacyPolicy = new SpreadPrivacyPolicy(context);
        privacyPolicy.showPP();
    }
}
