/*
 * Places one native ad inside a RelativeLayout on the app's shared ad parent, restyles it from a
 * JSON theme, slides it in with an animation and tears it down. The static helpers create a single
 * NativeAd on first use, register the singleton DGAdNativeHelper as its listener and forward calls
 * to it, so setNativeAdRect, showNativeAd and hideNativeAd all act on that same instance. Inside
 * NativeAd, getAdLayout builds the outer layout, and getNativeLayout and getCloseLayout build the
 * views nested in it. Geometry and close-button changes are batched through setNeedsLayout into
 * one updateLayout run on the UI thread.
 */
package com.ixnotia.admediation;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.placement.xiaomi.DGAdNativePlacement;

import org.json.JSONException;
import org.json.JSONObject;

public class DGAdNativeHelper implements DGAdNativeHelperListener
{
    /**
     * Process-wide instance, created lazily by getInstance and used as the listener of the shared
     * NativeAd.
     */
    private static DGAdNativeHelper mInstance = null;
    
    /**
     * Synchronized so that two threads making the first call together still get the same object.
     */
    public synchronized static DGAdNativeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdNativeHelper();
        }
        
        return mInstance;
    }
    
    private DGAdNativeHelperListener mListener = null;
    public DGAdNativeHelperListener getListener() {
        return mListener;
    }
    public void setListener(DGAdNativeHelperListener listener) {
        mListener = listener;
    }

    /**
     * Shared ad instance used by all the static helpers below; it is unrelated to the DGAdNativeAd
     * field of the same name inside NativeAd.
     */
    private static NativeAd mNativeAd = null;
    /**
     * Creates the ad on first use and wires the singleton as its listener, so a close-button press
     * on this instance reaches onCloseNative below.
     */
    public static NativeAd getNativeAd() {
        if (mNativeAd == null) {
            mNativeAd = new NativeAd();
            mNativeAd.setListener(getInstance());
        }
        return mNativeAd;
    }
    public static void setNativeAdPlacement(String adPlacement) {
        getNativeAd().setPlacement(adPlacement);
    }
    public static boolean hasNativeAd() {
        return getNativeAd().hasNativeAd();
    }
    /**
     * Forwards the rectangle; with isBottom set, y is measured up from the bottom of the ad parent
     * (see NativeAd.setRect).
     */
    public static void setNativeAdRect(float x, float y, float width, float height, boolean isBottom) {
        getNativeAd().setRect(x, y, width, height, isBottom);
    }
    public static void showNativeAd(boolean showCache, String adtheme, String token) {
        getNativeAd().showNativeAd(showCache, adtheme, token);
    }
    /**
     * Reads the field directly rather than calling getNativeAd, so hiding before anything was
     * shown does not create a NativeAd and its layout.
     */
    public static void hideNativeAd(boolean isDestroy) {
        if (mNativeAd != null) {
            getNativeAd().hideNativeAd(isDestroy);
        }
    }
    /**
     * Same guard as hideNativeAd: no animation and no instance creation if no ad exists yet.
     */
    public static void doPresentAnimation(int flag, long secs) {
        if (mNativeAd != null) {
            getNativeAd().doPresentAnimation(flag, secs);
        }
    }

    /**
     * Default theme in the JSON shape that setNativeTheme reads: color, font and layout sections.
     * Its layout model is 1, so applying it changes colors and font sizes but keeps the resource
     * layout's weights and button placement.
     */
    public final static String nativeTheme = "{" +
            "\"color\":{\"bg\":1776411,\"title\":12500670,\"content\":9145227,\"cta\":1923343,\"margin\":12632256}," +
            "\"font\":{\"title\":13,\"content\":9,\"cta\":15}," +
            "\"layout\":{\"cta\":1,\"sx\":10,\"sy\":10,\"margin\":2,\"header\":0.1,\"middle\":0.68,\"tails\":0.22,\"model\":1}" +
            "}";
    
    @Override
    public void onCloseNative(NativeAd ad) {
        // Destroys the ad before forwarding, so the outer listener only ever sees an ad that is
        // already hidden and cleaned up.
        ad.hideNativeAd(true);
        if (mListener != null) {
            mListener.onCloseNative(ad);
        }
    }
    
    /**
     * Owns the views for one native ad: the outer ad layout, the native layout holding the ad
     * view, and an optional close button, plus the geometry in mAdParams.
     */
    public static class NativeAd {
        
        /**
         * Placement name passed to DGAdMediationManager.hasCached; callers can replace it with
         * setPlacement.
         */
        private String mAdPlacement = "native_0";
        private View mAdView = null;
        private DGAdNativeAd mNativeAd = null;
        private RelativeLayout mAdLayout = null;
        private RelativeLayout mNativeLayout = null;
        /**
         * Geometry of the outer layout, shared by setRect, doPresentAnimation and updateLayout; it
         * falls back to match-parent in getAdLayout when setRect has not run.
         */
        private RelativeLayout.LayoutParams mAdParams = null;
        private ImageButton mCloseBt = null;
        private RelativeLayout mCloseLayout = null;
        private DGAdNativeAdapter mAdAdapter = null;
        private DGAdNativeHelperListener mListener = null;
        
        private final int SPACE_X = 10;
        /**
         * When false, getAdLayout does not attach the outer layout to the ad parent, so the caller
         * must add it to a view tree itself.
         */
        private boolean mManaged = true;
        private boolean mEnableClose = false;
        /**
         * True while an updateLayout is queued on the UI thread; it keeps repeated changes from
         * queuing more than one pass.
         */
        private boolean mNeedsLayout = false;
        public String getPlacement() {
            return mAdPlacement;
        }
        public void setPlacement(String adPlacement) {
            mAdPlacement = adPlacement;
        }
        /**
         * Only a real change schedules a relayout, so repeated calls with the same value cost
         * nothing.
         */
        public void setEnableClose(boolean enable) {
            if (mEnableClose != enable) {
                mEnableClose = enable;
                setNeedsLayout();
            }
        }
        public DGAdNativeAdapter getAdapter() {
            return mAdAdapter;
        }
        public DGAdNativeHelperListener getListener() {
            return mListener;
        }
        public void setListener(DGAdNativeHelperListener listener) {
            mListener = listener;
        }

        public NativeAd() {
            this(true);
        }
        public NativeAd(boolean managed) {
            mManaged = managed;
        }
        
        /**
         * Returns false when the placement name is null; otherwise the mediation manager decides
         * whether an ad is cached.
         */
        public boolean hasNativeAd() {
            boolean b = false;
            if (mAdPlacement != null) {
                b = DGAdMediationManager.getInstance().hasCached(mAdPlacement);
            }
            return b;
        }
        
        /**
         * False both when the layout is hidden and when it could not be created, for example when
         * there is no context.
         */
        public boolean isVisible() {
            return (getAdLayout() != null && getAdLayout().getVisibility() == View.VISIBLE);
        }
        
        /**
         * Makes the outer layout visible first, then either re-attaches the existing ad view or,
         * when showCache is false or no ad view exists, clears everything via cleanup. The visible
         * layout is then left empty. Nothing happens if the layout cannot be created.
         */
        public void showNativeAd(boolean showCache, String adTheme, String token) {
            if (getAdLayout() != null) {
                getAdLayout().setVisibility(View.VISIBLE);
                if (showCache) {
                    if (mAdView != null) {
                        // A non-empty token is pushed onto the ad's token stack before it is shown
                        // again.
                        if (token != null && !token.isEmpty() && mNativeAd != null) {
                            mNativeAd.getTokens().push(token);
                        }
                        // A theme of two characters or fewer, such as "{}", is ignored and the
                        // current styling stays.
                        if (adTheme != null && adTheme.length() > 2) {
                            setNativeTheme(adTheme);
                        }
                        // Detaching first keeps addView from failing because the ad view still has
                        // a parent from an earlier show.
                        DGAdUtils.removeView(mAdView);
                        DGAdUtils.addView(getNativeLayout(), mAdView);
                        return;
                    }
                }
                cleanup();
            }
        }
        
        public void hideNativeAd(boolean isDestroy) {
            // Hiding uses GONE, so the layout takes no space. With isDestroy false the ad view is
            // only detached and kept, so a later showNativeAd with showCache true can reuse it.
            getAdLayout().setVisibility(View.GONE);
            if (isDestroy) {
                cleanup();
            }
            else {
                if (mAdView != null) {
                    DGAdUtils.removeView(mAdView);
                }
            }
        }

        /**
         * flag 0 slides in from above, 1 from the left, 2 from below the screen and 3 from the
         * right edge of the screen. The duration in milliseconds is secs * 20, so secs 10 gives a
         * 200 ms slide.
         */
        public void doPresentAnimation(int flag, long secs) {
            if (mAdView != null) {
                ObjectAnimator animator = null;
                int sx = 0;
                int ex = 0;
                // ex is where the ad starts and sx where it ends, both as positions in the parent;
                // the margins already place the layout at sx, so the translation runs from ex - sx
                // to 0, and the ad slides in from just off the edge. For example,
                // height 150 with topMargin 40 gives translationY running from -190 to 0.
                if (flag == 0) {
                    sx = mAdParams.topMargin;
                    ex = -mAdParams.height;
                }
                else if (flag == 2) {
                    sx = mAdParams.topMargin;
                    ex = DGAdUtils.getContext().getResources().getDisplayMetrics().heightPixels;
                }
                else if (flag == 1) {
                    sx = mAdParams.leftMargin;
                    ex = -mAdParams.width;
                }
                else if (flag == 3) {
                    sx = mAdParams.leftMargin;
                    ex = DGAdUtils.getContext().getResources().getDisplayMetrics().widthPixels;
                }
                // Flags 0 and 2 animate vertically, and every other value animates horizontally. A
                // flag outside 0 to 3 leaves sx and ex at 0, so the layout animates from 0 to 0
                // and does not move.
                if (flag == 0 || flag == 2) {
                    animator = ObjectAnimator.ofFloat(getAdLayout(), "translationY", new float[]{ex - sx, 0});
                    animator.setDuration(secs * 20);
                    animator.start();
                }
                else {
                    animator = ObjectAnimator.ofFloat(getAdLayout(), "translationX", new float[]{ex - sx, 0});
                    animator.setDuration(secs * 20);
                    animator.start();
                }
            }
        }
        
        /**
         * Order matters: the ad object is cleared with its view and destroyed before the view is
         * detached, and the adapter is released last through the placement class. Each field is
         * nulled so that a second cleanup does nothing.
         */
        private void cleanup() {
            if (mNativeAd != null) {
                mNativeAd.clear(mAdView);
                mNativeAd.destroy();
                mNativeAd = null;
            }
            if (mAdView != null) {
                DGAdUtils.removeView(mAdView);
                mAdView = null;
            }
            if (mAdAdapter != null) {
                DGAdNativePlacement.destroyNativeAd(mAdAdapter);
                mAdAdapter = null;
            }
        }
        
        /**
         * The float arguments are truncated to whole pixels, so x 10.7 becomes a left margin of
         * 10. A new LayoutParams object replaces the old one, so any earlier margins are
         * discarded.
         */
        public void setRect(float x, float y, float width, float height, boolean isBottom) {
            mAdParams = new RelativeLayout.LayoutParams((int)width, (int)height);
            mAdParams.leftMargin = (int)x;
            if (isBottom) {
                Point point = DGAdUtils.getAdParentSize();
                // Converts a distance from the bottom into a top margin: with a parent 1920 high
                // and y 300 the layout's top edge sits at 1620. Here y is the offset from the
                // parent's bottom edge to the layout's top edge, not the layout's bottom.
                mAdParams.topMargin = point.y - (int)y;
            }
            else {
                mAdParams.topMargin = (int)y;
            }
            getAdLayout().setLayoutParams(mAdParams);
            setNeedsLayout();
        }
        
        /**
         * Applies the theme sections in order: colors, then fonts, then layout. Each key is
         * optional, and a missing view for a key is skipped silently. The method does nothing and
         * logs when there is no ad view.
         */
        public void setNativeTheme(String nativeTheme) {
            if (mAdView == null) {
                DGAdLog.e("mAdView is null!");
                return;
            }
            try {
                // A malformed string throws JSONException here, and nothing is changed. A bad
                // value further down stops the method at that point, and the changes made before
                // it stay in place.
                JSONObject jsonNativeTheme = new JSONObject(nativeTheme);
                View nativeAdview = getNativeAdView();
                if (nativeAdview == null) {
                    DGAdLog.e("nativeAdview is null!");
                    return;
                }
                if (jsonNativeTheme.has("color")) {
                    JSONObject jsonColor = jsonNativeTheme.getJSONObject("color");
                    
                    if (jsonColor.has("bg")) {
                        int colorBg = jsonColor.getInt("bg");
                        int bg = DGAdUtils.colorFromHexRGB(colorBg);
                        // The background color is applied to three places, the ad object's view,
                        // the outer layout and the native layout, so no differently colored edge
                        // shows around the ad.
                        mNativeAd.setBackgroundColor(mAdView, bg);
                        getAdLayout().setBackgroundColor(bg);
                        getNativeLayout().setBackgroundColor(bg);
                    }
                    
                    if (jsonColor.has("title")) {
                        TextView textView = nativeAdview.findViewById(R.id.native_title);
                        if (textView != null) {
                            int colorTitle = jsonColor.getInt("title");
                            int title = DGAdUtils.colorFromHexRGB(colorTitle);
                            textView.setTextColor(title);
                        }
                    }
                    
                    if (jsonColor.has("content")) {
                        TextView textView = nativeAdview.findViewById(R.id.native_text);
                        if (textView != null) {
                            int colorContent = jsonColor.getInt("content");
                            int content = DGAdUtils.colorFromHexRGB(colorContent);
                            textView.setTextColor(content);
                        }
                    }
                    if (jsonColor.has("cta")) {
                        Button button = nativeAdview.findViewById(R.id.native_cta);
                        if (button != null) {
                            int colorCTA = jsonColor.getInt("cta");
                            int cta = DGAdUtils.colorFromHexRGB(colorCTA);
                            button.setTextColor(cta);
                        }
                    }
                    // cta_bg sets the button's background color, while cta above sets only its
                    // text color.
                    if (jsonColor.has("cta_bg")) {
                        Button button = nativeAdview.findViewById(R.id.native_cta);
                        if (button != null) {
                            int colorCTA = jsonColor.getInt("cta_bg");
                            int cta = DGAdUtils.colorFromHexRGB(colorCTA);
                            button.setBackgroundColor(cta);
                        }
                    }
                    if (jsonColor.has("margin")) {
                        LinearLayout layout = nativeAdview.findViewById(R.id.native_middle);
                        if (layout != null) {
                            int colorMargin = jsonColor.getInt("margin");
                            int margin = DGAdUtils.colorFromHexRGB(colorMargin);
                            layout.setBackgroundColor(margin);
                        }
                    }
                }
                if (jsonNativeTheme.has("font")) {
                    JSONObject jsonFont = jsonNativeTheme.getJSONObject("font");
                    if (jsonFont.has("title")) {
                        TextView textView = nativeAdview.findViewById(R.id.native_title);
                        if (textView != null) {
                            // TextView.setTextSize(float) treats the value as scaled pixels, so
                            // the default theme's 13 is 13sp.
                            textView.setTextSize((float)jsonFont.getDouble("title"));
                        }
                    }
                    if (jsonFont.has("content")) {
                        TextView textView = nativeAdview.findViewById(R.id.native_text);
                        if (textView != null) {
                            textView.setTextSize((float) jsonFont.getDouble("content"));
                        }
                    }
                    if (jsonFont.has("cta")) {
                        Button button = nativeAdview.findViewById(R.id.native_cta);
                        if (button != null) {
                            button.setTextSize((float) jsonFont.getDouble("cta"));
                        }
                    }
                }
                // Keys sx and sy are read but do not change any view.
                if (jsonNativeTheme.has("layout")) {
                    JSONObject jsonLayout = jsonNativeTheme.getJSONObject("layout");
                    if (jsonLayout.has("sx")){
                    }
                    if (jsonLayout.has("sy")){
                    }
                    // Model 1 keeps the layout from the resource as is
                    if (jsonLayout.has("model") && jsonLayout.optInt("model", 1) == 1){
                        // This return also skips header, middle, tails and cta, but the colors and
                        // fonts set above have already been applied.
                        return;
                    }
                    if (jsonLayout.has("header")) {
                        float header = (float)jsonLayout.optDouble("header", 0.20f);
                        LinearLayout layout = nativeAdview.findViewById(R.id.native_header);
                        if (layout != null) {
                            // The weight is written into the view's current LayoutParams object in
                            // place rather than through a new setLayoutParams call.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (layout.getLayoutParams());
                            layoutParams.weight = header;
                        }
                    }
                    if (jsonLayout.has("middle")) {
                        float middle = (float) jsonLayout.optDouble("middle", 0.60f);
                        LinearLayout layout = nativeAdview.findViewById(R.id.native_middle);
                        if (layout != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (layout.getLayoutParams());
                            layoutParams.weight = middle;
                        }
                    }
                    if (jsonLayout.has("tails")) {
                        float tails = (float) jsonLayout.optDouble("tails", 0.20f);
                        LinearLayout layout = nativeAdview.findViewById(R.id.native_tails);
                        if (layout != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (layout.getLayoutParams());
                            layoutParams.weight = tails;
                        }
                    }
                    if (jsonLayout.has("cta")) {
                        Button button = nativeAdview.findViewById(R.id.native_cta);
                        if (button != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (button.getLayoutParams());
                            int cta = jsonLayout.optInt("cta", 1);
                            // cta 0 puts a wrap-content button at the start, cta 1 makes it fill
                            // the row centered, and any other number puts a wrap-content button at
                            // the end. A missing value counts as 1.
                            if (cta == 0) {
                                layoutParams.gravity = Gravity.START;
                                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else if (cta == 1) {
                                layoutParams.gravity = Gravity.CENTER;
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else {
                                layoutParams.gravity = Gravity.END;
                                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Only the failing theme string is logged; the exception itself is dropped.
                DGAdLog.e("setNativeTheme:%s", nativeTheme);
            }
        }

        protected RelativeLayout.LayoutParams getDefaultLayoutParams() {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        /**
         * Builds the outer layout on first call and returns null when there is no context or
         * creation throws. Callers such as hideNativeAd and setRect use the result without a null
         * check, so a context must exist before they run.
         */
        public RelativeLayout getAdLayout() {
            try {
                if (mAdLayout == null && DGAdUtils.getContext() != null) {
                    mAdLayout = new RelativeLayout(DGAdUtils.getContext());
                    // Starts INVISIBLE, so attaching it to the parent shows nothing until
                    // showNativeAd sets it VISIBLE.
                    mAdLayout.setVisibility(View.INVISIBLE);
                    mAdLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (mManaged) {
                        DGAdUtils.getAdParentLayout().addView(mAdLayout);
                    }
                    // Keeps params already set by setRect; only when setRect has not run does the
                    // layout fill its parent.
                    if (mAdParams == null) {
                        mAdParams = getDefaultLayoutParams();
                    }
                    mAdLayout.setLayoutParams(mAdParams);
                }
            } catch (Exception e) {
                // The partly built layout may already be stored in mAdLayout, so a later call will
                // not retry creation.
                DGAdLog.e("mAdLayout get failed");
            }
            return mAdLayout;
        }
        
        /**
         * Lazily creates the container that holds the ad view, filling the outer layout until
         * updateLayout shrinks it for the close button.
         */
        protected RelativeLayout getNativeLayout() {
            if (mNativeLayout == null) {
                mNativeLayout = new RelativeLayout(DGAdUtils.getContext());
                mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mNativeLayout.setLayoutParams(layoutParams);
                // Added as a child of the outer layout, so it is created along with the outer
                // layout if needed.
                getAdLayout().addView(mNativeLayout);
            }
            return mNativeLayout;
        }
        
        /**
         * Lazily builds a wrap-content container pinned to the top of the outer layout, holding an
         * ImageButton drawn with the ui_x drawable.
         */
        protected RelativeLayout getCloseLayout() {
            if (mCloseLayout == null) {
                mCloseLayout = new RelativeLayout(DGAdUtils.getContext());
                mCloseLayout.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT put the close button at the top left.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mCloseLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mCloseBt = new ImageButton(DGAdUtils.getContext());
                mCloseBt.setLayoutParams(closeParams);
                mCloseBt.setBackgroundResource(R.drawable.ui_x);
                // The click only reports to this ad's listener; hiding and destroying the ad is
                // left to that listener, as the outer helper does in onCloseNative.
                mCloseBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCloseNative(NativeAd.this);
                        }
                    }
                });
                mCloseLayout.addView(mCloseBt);
                getAdLayout().addView(mCloseLayout);
            }
            return mCloseLayout;
        }
        
        /**
         * Returns mAdView itself when it contains the CTA button. Otherwise it returns the first
         * direct child that does, or mAdView unchanged when none does. mAdView must not be null,
         * because isNativeAdView dereferences it.
         */
        protected View getNativeAdView() {
            View nativeAdView = mAdView;
            if (!isNativeAdView(nativeAdView)) {
                if (nativeAdView instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup)nativeAdView;
                    // Only direct children are checked, one level deep.
                    for (int i = 0; i < group.getChildCount(); ++i) {
                        View child = group.getChildAt(i);
                        if (isNativeAdView(child)) {
                            nativeAdView = child;
                            DGAdLog.d("getNativeAdView success");
                            break;
                        }
                    }
                }
            }
            else {
                DGAdLog.d("getNativeAdView success");
            }
            
            return nativeAdView;
        }
        
        /**
         * findViewById searches the view itself and all its descendants, so any view holding a
         * native_cta anywhere below counts as an ad view.
         */
        protected boolean isNativeAdView(View ad) {
            View v = ad.findViewById(R.id.native_cta);
            return (v != null);
        }

        /**
         * Coalesces requests: the first call queues one UI-thread task, and later calls before it
         * runs only find the flag already set.
         */
        protected void setNeedsLayout() {
            if (!mNeedsLayout) {
                mNeedsLayout = true;
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before updateLayout runs, so a change made during or
                        // after the update queues a fresh pass.
                        mNeedsLayout = false;
                        updateLayout();
                    }
                });
            }
        }
        
        /**
         * Does nothing until an ad view exists. It then either makes room for the close button or
         * gives the native layout the whole outer layout again.
         */
        protected void updateLayout() {
            if (mAdView == null) {
                return;
            }
            if (mEnableClose) {
                getCloseLayout().setVisibility(View.VISIBLE);
                BitmapFactory.Options options  =new BitmapFactory.Options();
                // The close drawable is decoded only to read its pixel height, and the bitmap is
                // recycled straight after.
                Bitmap bmp = BitmapFactory.decodeResource(DGAdUtils.getContext().getResources(), R.drawable.ui_x, options);
                int height = bmp.getHeight();
                if (height > 0) {
                    // Leave room above the native layout for the close button
                    // A match-parent height (no setRect yet) stays match-parent below the margin.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mAdParams.width, mAdParams.height < 0 ? mAdParams.height : mAdParams.height - height);
                    // The native layout keeps the outer width and is pushed down by the close
                    // icon's height. For example, an outer height of 300 with a 48-pixel icon
                    // gives a 252-pixel-high native layout at top margin 48.
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = height;
                    getNativeLayout().setLayoutParams(layoutParams);
                } else {
                    DGAdLog.d("mCloseBt height == 0");
                }
                // Recycling frees the bitmap's pixels; the bitmap is used only for its height, so
                // it must not be kept.
                bmp.recycle();
            } else {
                if (mCloseLayout != null) {
                    mCloseLayout.setVisibility(View.GONE);
                }
                // With the close button disabled, the native layout again fills the outer layout
                // from its top-left corner.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getNativeLayout().setLayoutParams(layoutParams);
            }
        }
    }
}
