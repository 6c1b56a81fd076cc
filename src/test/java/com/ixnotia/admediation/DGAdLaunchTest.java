/*
 * Starts the game activity with consent and a seeded ad config, then steps the main looper's clock
 * to fixed offsets from the start to check when each placement fills its cache.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.huoyu.taptomerge.mi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad config in DGAdJson's cache file, the game activity's launch. */
@RunWith(RobolectricTestRunner.class)
public class DGAdLaunchTest {

    /** Idles the main looper until ms past t0. */
    static void at(long t0, long ms) {
        // Idles for the gap between now and t0 + ms. Using absolute offsets keeps each checkpoint
        // exact however much clock earlier steps used.
        TestSupport.idle(t0 + ms - SystemClock.uptimeMillis());
    }

    @Test
    public void launchBuildsThePlacementsAndCachesAfterTheirDelays() {
        long t0 = SystemClock.uptimeMillis();
        TestSupport.startGame();
        DGAdMediationManager mgr = DGAdMediationManager.getInstance();
        assertNotNull(mgr.getPlacement("banner_0"));
        assertNotNull(mgr.getPlacement("fullscreen_0"));
        assertNotNull(mgr.getPlacement("rewardedvideo_0"));
        assertTrue("the SDK init succeeded", Supports.isInitSuccess);

        // Each expected moment is bracketed by 100 ms on either side: the rewarded video caches
        // between 2.9 s and 3.1 s, the interstitial between 9.9 s and 10.1 s.
        at(t0, 2900);
        assertFalse(mgr.hasCached("rewardedvideo_0"));
        at(t0, 3100);
        assertTrue(mgr.hasCached("rewardedvideo_0"));
        at(t0, 9900);
        assertFalse(mgr.hasCached("fullscreen_0"));
        at(t0, 10100);
        assertTrue(mgr.hasCached("fullscreen_0"));
    }
}
