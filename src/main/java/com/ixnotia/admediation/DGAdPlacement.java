/*
 * Base class for one ad placement: it holds the placement name, ad type, a stack of string tokens,
 * a listener and one refresh timer that calls onRefresh on each tick. Its cache, platform, grade
 * and show/hide methods return false, null or do nothing, so subclasses supply the real behavior.
 * startRefreshTimer creates the timer, pause and resume switch it only while it is valid, and
 * destroy or enableCache(false) invalidates and drops it.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdStack;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdPlacement {
    /**
     * Refresh period used by the no-argument startRefreshTimer, converted to 30000 ms there.
     */
    private static final int DEF_REFRESH_SECS = 30;
    
    public DGAdType mAdType;
    private String mPlacement = null;
    /**
     * Cached for the whole process and shared by all placements, so a remote config change after
     * the first read is not seen.
     */
    private static int[] intervals = null;

    
    public static int[] getIntervals() {
        if (intervals == null) {
            // Falls back to 10, 20, 30, 40 and 50 when remote config has no MAX_intervals key;
            // each float is truncated to an int, so 12.9 becomes 12.
            float[] floats = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{10f, 20, 30, 40, 50});
            intervals = new int[floats.length];
            for (int i = 0; i < floats.length; ++i) {
                intervals[i] = (int)floats[i];
            }
        }
        return intervals;
    }
    
    private boolean mEnabled = true;
    public boolean isEnabled() {
        return mEnabled;
    }
    /**
     * Disabling stops the refresh timer and hides the ad; enabling only sets the flag and does not
     * restart the timer.
     */
    public void enableCache(boolean enable) {
        mEnabled = enable;
        if (!enable) {
            stopRefreshTimer();
            hideAD();
        }
    }
    
    private DGAdTimer mRefreshTimer = null;
    public void destroy() {
        stopRefreshTimer();
    }

    public void pause() {
        pauseRefreshTimer();
    }

    public void resume() {
        resumeRefreshTimer();
    }

    public DGAdType getAdtype() {
        return mAdType;
    }
    public String getPlacement() {
        return mPlacement;
    }
    
    /**
     * Token stack shared with callers through getTokens; the native helper pushes a token onto its
     * ad's stack before re-showing it.
     */
    private DGAdStack<String> mTokens = new DGAdStack<String>();
    public DGAdStack<String> getTokens() {
        return mTokens;
    }
    
    protected DGAdPlacementListener mListener = null;
    public DGAdPlacementListener getListener() {
        return mListener;
    }
    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }
    
    public DGAdPlacement(String placement, DGAdType adType) {
        mPlacement = placement;
        mAdType = adType;
    }
    
    public interface DGAdPlacementListener {
        public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object tag);
        public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object tag);
        public void onPlacementDismissed(DGAdPlacement placement, DGAdInfo info);
        public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info);
        public void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo info);
        public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info);
        public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo info);
        public void onBannerDidRefresh(DGAdPlacement placement, String token);
        public void onBannerDidFailToRefresh(DGAdPlacement placement, String token);
    }
    
    /**
     * The platforms argument is ignored here; the result is just hasCached().
     */
    public boolean hasCached(long platforms) {
        return hasCached();
    }
    
    /**
     * True only when an ad is cached and its platform matches the given platforms; with the base
     * defaults hasCached is false, so this is false.
     */
    public boolean hasCacheByPlatforms(long platforms) {
        if (hasCached()) {
            DGAdPlatform platform = getPlatform();
            if (platform != null && platform.isPlatformHit(platforms)) {
                return true;
            }
            return false;
        }
        
        return false;
    }
    
    public DGAdCacheGroupGrade getGrade() {
        return null;
    }
    
    public DGAdPlatform getPlatform() {
        return null;
    }
    
    /**
     * Base default: no cache, so callers checking a plain DGAdPlacement always see nothing to
     * show.
     */
    public boolean hasCached() {
        return false;
    }
    public void showAD(boolean top) {
        // Implemented by subclasses.
    }
    public void showADByPlatforms(long platforms) {
        // Implemented by subclasses.
    }
    public void hideAD() {
        // Implemented by subclasses.
    }
    
    /**
     * Called on each refresh timer tick with that timer.
     */
    public void onRefresh(DGAdTimer timer) {
        // Overridden by subclasses.
        DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);
    }
    
    protected void startRefreshTimer() {
        startRefreshTimer(DEF_REFRESH_SECS * 1000L);
    }
    protected void startRefreshTimer(long duration) {
        // A new timer is made only for a positive duration when none is running. Otherwise the
        // call falls through to resuming any paused timer, so repeated starts never stack timers,
        // and a duration of 0 or less only resumes.
        if (duration > 0 && (mRefreshTimer == null || !mRefreshTimer.isValid())) {
            mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onRefresh(timer);
                }
            }, duration, true);
            mRefreshTimer.scheduleNow();
        } else {
            resumeRefreshTimer();
        }
    }
    public void pauseRefreshTimer() {
        if (mRefreshTimer != null && mRefreshTimer.isValid() && !mRefreshTimer.isPaused()) {
            mRefreshTimer.pause();
        }
    }
    public void resumeRefreshTimer() {
        if (mRefreshTimer != null && mRefreshTimer.isValid() && mRefreshTimer.isPaused()) {
            mRefreshTimer.resume();
        }
    }
    /**
     * Invalidates and then drops the timer, so the next startRefreshTimer builds a new one instead
     * of resuming it.
     */
    protected void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.invalidate();
            mRefreshTimer = null;
        }
    }
}
