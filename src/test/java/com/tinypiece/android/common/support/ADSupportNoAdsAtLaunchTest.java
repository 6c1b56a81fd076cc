/*
 * Checks that a no-ads flag stored before the SDK starts keeps the banner from showing and the
 * interstitial from caching, while the rewarded video still loads.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.billing.UnityIap;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A no-ads purchase made earlier holds from the start (own process). */
@RunWith(RobolectricTestRunner.class)
public class ADSupportNoAdsAtLaunchTest {

    @Test
    public void noAdsBoughtBeforeLaunchKeepsBannerAndInterstitialOff() throws Exception {
        // Set before initSdk, so the placements start with no-ads already on. After 31 s of idle
        // time, both the banner and the interstitial would otherwise be up.
        UserPrefs.setBoolForKey(UnityIap.KEY_NO_AD, true);
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        game.showAD(true, false, 0);
        TestSupport.idle(31000);
        assertNull(TestSupport.findByText(game.getWindow().getDecorView(), "Banner Ad"));
        assertFalse(game.isGameInterstitialAdReady("level_end"));
        assertTrue(game.isRewardVideoReady());
    }
}
