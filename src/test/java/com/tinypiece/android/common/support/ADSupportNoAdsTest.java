/*
 * Checks what a no-ads purchase turns off. The game calls onIabPurchaseFinished, and the outcome
 * follows the stored UnityIap.KEY_NO_AD flag rather than the purchase JSON. Once the flag is set,
 * the banner and fullscreen placements are expected disabled and stay so through later showAD and
 * resume calls. The rewarded video placement stays enabled and still pays out. All steps share one
 * test because the mediation launches once per process.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.billing.UnityIap;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The no-ads purchase (one process: the mediation launches once). */
@RunWith(RobolectricTestRunner.class)
public class ADSupportNoAdsTest {

    @Test
    public void noAdsPurchaseHidesBannerAndInterstitialButKeepsRewardedVideo() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        View root = game.getWindow().getDecorView();
        game.showAD(true, false, 0);
        TestSupport.idle(31000);
        View banner = TestSupport.findByText(root, "Banner Ad");
        assertTrue(banner.isShown());

        // The same JSON as below, but with the flag unset nothing changes, so the JSON alone does
        // not turn on no-ads.
        game.onIabPurchaseFinished("{\"sku\":\"noads\"}");
        assertTrue("not bought: nothing changes", banner.isShown());
        assertTrue(game.isGameInterstitialAdReady("level_end"));

        UserPrefs.setBoolForKey(UnityIap.KEY_NO_AD, true);
        game.onIabPurchaseFinished("{\"sku\":\"noads\"}");
        assertFalse(banner.isShown());
        DGAdMediationManager mgr = DGAdMediationManager.getInstance();
        // Placements are looked up by their config ids, and only banner_0 and fullscreen_0 are
        // expected off.
        assertFalse(mgr.getPlacement("banner_0").isEnabled());
        assertFalse(mgr.getPlacement("fullscreen_0").isEnabled());
        assertTrue(mgr.getPlacement("rewardedvideo_0").isEnabled());

        // Both banner calls, then another 31 s, to show that neither brings the banner back.
        game.showAD(true, false, 0);
        game.resumeADBanner();
        TestSupport.idle(31000);
        assertFalse("the banner stays away", banner.isShown());
        assertFalse(game.isGameInterstitialAdReady("level_end"));
        assertFalse(game.showGameInterstitialAd("level_end", "level_3"));
        TestSupport.idle(100);
        assertNull(TestSupport.findByText(root, "关闭 X"));

        assertTrue(game.isRewardVideoReady());
        game.setRewardVideoToken("coins");
        game.showRewardVideo();
        // 5.1 s lets the video play to its end, so a reward is due before the close button is
        // clicked.
        TestSupport.idle(5100);
        TestSupport.findByText(root, "关闭 X").performClick();
        TestSupport.idle(200);
        assertTrue(TestSupport.gameLog().contains("onRewardedVideoCompleted(coins, RewardedVideo)"));
        // The rewarded video must not be reported to the game as an interstitial.
        for (String line : TestSupport.gameLog()) {
            assertFalse(line, line.startsWith("onInterstitial"));
        }
    }
}
