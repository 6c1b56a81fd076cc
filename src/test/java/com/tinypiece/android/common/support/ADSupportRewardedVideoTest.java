/*
 * Drives the rewarded video placement from caching to reward, to an early close and to an SDK
 * error, all in one test because the mediation launches once per process. UnitySta's listener is
 * wrapped in a dynamic proxy that records each callback's name and ad type, then forwards the call
 * to the real listener. This lets the test check both the game's messages from gameLog and the
 * analytics calls. The token set with setRewardVideoToken comes back in each message to the game,
 * and a reward is expected only when the video plays to its end.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiRewardedVideoPlacement;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.xiaomi.ad.mediation.MMAdError;
import com.zenbevio.melteno.UnitySta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded video, its reward and dismiss messages, a failure while it shows (one process: the mediation launches once). */
@RunWith(RobolectricTestRunner.class)
public class ADSupportRewardedVideoTest {

    @Test
    public void watchedToTheEndRewardsClosedEarlyDoesNot() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        final List<String> heard = new ArrayList<>();
        final UnitySta.Listener app = UnitySta.getListener();
        // The proxy casts each call's first argument to AdInfo, so only methods whose first
        // argument is an AdInfo may reach it.
        UnitySta.setListener((UnitySta.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UnitySta.Listener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + ":" + ((ADSupport.AdInfo) args[0]).getAdType());
                    try {
                        // Forwarding keeps the app's own analytics running. Unwrapping
                        // InvocationTargetException rethrows the listener's own exception instead
                        // of the reflection wrapper.
                        return method.invoke(app, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        UnityPlayerNativeActivity game = TestSupport.startGame();
        View root = game.getWindow().getDecorView();

        assertFalse("not cached before 3 s", game.isRewardVideoReady());
        game.showRewardVideo();
        assertNull(TestSupport.findByText(root, "关闭 X"));
        TestSupport.idle(2500);
        assertTrue(game.isRewardVideoReady());

        // A JSON token passes unchanged into the messages, quotes included.
        game.setRewardVideoToken("{\"id\":7}");
        game.showRewardVideo();
        // 5.1 s plays the video to its end, and it is no longer ready while it shows.
        TestSupport.idle(5100);
        assertFalse(game.isRewardVideoReady());
        TestSupport.findByText(root, "关闭 X").performClick();
        TestSupport.idle(200);
        assertEquals(Arrays.asList("onRewardedVideoShown({\"id\":7}, RewardedVideo)",
                "onRewardedVideoCompleted({\"id\":7}, RewardedVideo)",
                "onRewardedVideoDismissed({\"id\":7}, RewardedVideo)"), videoLines());
        assertEquals(Arrays.asList("onAdImpression:RewardedVideo", "onAdRewarded:RewardedVideo",
                "onAdDidDismiss:RewardedVideo"), heard);

        assertTrue("cached again after the close", game.isRewardVideoReady());
        heard.clear();
        game.setRewardVideoToken("shop");
        game.showRewardVideo();
        // 4 s is short of the full play, so closing now must give no reward: no
        // onRewardedVideoCompleted and no onAdRewarded.
        TestSupport.idle(4000);
        TestSupport.findByText(root, "关闭 X").performClick();
        TestSupport.idle(2000);
        List<String> lines = videoLines();
        assertEquals(Arrays.asList("onRewardedVideoShown(shop, RewardedVideo)",
                "onRewardedVideoDismissed(shop, RewardedVideo)"), lines.subList(3, lines.size()));
        assertEquals(Arrays.asList("onAdImpression:RewardedVideo", "onAdDidDismiss:RewardedVideo"), heard);

        // The SDK reports an error while the video shows: a close without reward to the game.
        game.setRewardVideoToken("boost");
        game.showRewardVideo();
        TestSupport.idle(200);
        Field sdkListener = DGAdRewardedVideoPlacement.class.getDeclaredField("xiaomiRewardedVideoPlacement");
        sdkListener.setAccessible(true);
        ((DGXiaomiRewardedVideoPlacement) sdkListener.get(DGAdMediationManager.getInstance()
                .getPlacement(ADSupport.REWARDED))).onAdError(null, new MMAdError(-2, "render failed"));
        TestSupport.idle(200);
        lines = videoLines();
        assertEquals(Arrays.asList("onRewardedVideoShown(boost, RewardedVideo)",
                "onRewardedVideoDismissed(boost, RewardedVideo)"), lines.subList(5, lines.size()));
        assertTrue("cached again after the failure", game.isRewardVideoReady());
    }

    private static List<String> videoLines() throws InterruptedException {
        List<String> lines = TestSupport.gameLog();
        lines.removeIf(line -> !line.startsWith("onRewardedVideo"));
        return lines;
    }
}
