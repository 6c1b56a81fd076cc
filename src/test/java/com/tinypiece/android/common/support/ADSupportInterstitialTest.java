/*
 * Drives one interstitial placement through caching, showing, dismissing and a render failure, all
 * in one test because the mediation launches only once per process. An ad is expected ready only
 * after 10 s of idle time, and a show empties the cache until the ad closes. Each show sends the
 * game onInterstitialShown and then onInterstitialDismissed, named by the game's own spot name.
 * The failure is injected by reaching, through reflection, the Xiaomi placement held by the
 * fullscreen placement and calling its render-fail callback.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiInterstitialPlacement;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The game's interstitial calls and the events back, a render failure (one process: the mediation launches once). */
@RunWith(RobolectricTestRunner.class)
public class ADSupportInterstitialTest {

    @Test
    public void interstitialCachedAfterTenSecondsShowsAndTellsTheGame() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        View root = game.getWindow().getDecorView();

        // At 7 s, short of the 10 s the cache needs, readiness, a show and the close button are
        // all expected absent.
        TestSupport.idle(7000);
        assertFalse("not cached before 10 s", game.isGameInterstitialAdReady("level_end"));
        assertFalse(game.showGameInterstitialAd("level_end", "early"));
        assertNull(TestSupport.findByText(root, "关闭 X"));
        // 10 s of idle time in total, when the interstitial is expected cached.
        TestSupport.idle(3000);
        assertTrue(game.isGameInterstitialAdReady("level_end"));

        assertTrue(game.showGameInterstitialAd("level_end", "level_3"));
        TestSupport.idle(100);
        View close = TestSupport.findByText(root, "关闭 X");
        assertTrue(close.isShown());
        assertFalse("the shown ad is no longer cached", game.isGameInterstitialAdReady("level_end"));
        assertFalse(game.showGameInterstitialAd("level_end", "again"));
        // The game hears the second argument, level_3, not the placement name level_end. The
        // failed early show sent nothing.
        assertEquals(Arrays.asList("onInterstitialShown(level_3, Interstitial)"), interstitialLines());

        close.performClick();
        TestSupport.idle(200);
        assertNull(TestSupport.findByText(root, "关闭 X"));
        assertEquals(Arrays.asList("onInterstitialShown(level_3, Interstitial)",
                "onInterstitialDismissed(level_3, Interstitial)"), interstitialLines());
        assertTrue("cached again after the close", game.isGameInterstitialAdReady("level_end"));

        // The next one fails to render: it is closed at once and the placement loads again.
        assertTrue(game.showGameInterstitialAd("level_end", "level_4"));
        TestSupport.idle(100);
        // The field is declared on DGAdInterstitialPlacement, so it is read from the placement
        // returned for ADSupport.FULLSCREEN.
        Field sdkListener = DGAdInterstitialPlacement.class.getDeclaredField("xiaomiInterstitialPlacement");
        sdkListener.setAccessible(true);
        ((DGXiaomiInterstitialPlacement) sdkListener.get(DGAdMediationManager.getInstance()
                .getPlacement(ADSupport.FULLSCREEN))).onAdRenderFail(null, -2, "render failed");
        TestSupport.idle(200);
        List<String> lines = interstitialLines();
        // The first two lines come from level_3. The render failure must still end in a dismiss so
        // the game can carry on.
        assertEquals(Arrays.asList("onInterstitialShown(level_4, Interstitial)",
                "onInterstitialDismissed(level_4, Interstitial)"), lines.subList(2, lines.size()));
        assertTrue("cached again after the failure", game.isGameInterstitialAdReady("level_end"));
    }

    private static List<String> interstitialLines() throws InterruptedException {
        List<String> lines = TestSupport.gameLog();
        // The list from gameLog is filtered in place, and the subList(2, …) offset above relies on
        // it holding only interstitial lines, in order.
        lines.removeIf(line -> !line.startsWith("onInterstitial"));
        return lines;
    }
}
