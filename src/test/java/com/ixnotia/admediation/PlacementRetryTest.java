package com.ixnotia.admediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiBannerPlacement;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.XiaomiUnions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** With an empty app_key the SDK init fails, and the loads fail and retry on the intervals; so does an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class PlacementRetryTest {

    @Test
    public void emptyAppKeyLoadsFailAndRetryOnTheConfiguredIntervals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The game settings the activity hands to DGAdRemoteConfig: retry after 4 s, then 7 s for good.
        app.getSharedPreferences("MeltenoGameShow", Context.MODE_PRIVATE).edit()
                .putString("app_config", "{\"MAX_intervals\":\"4,7\"}").commit();
        // Consent is recorded before the activity starts, since SDK start-up waits for it.
        XiaomiUnions.onPrivacyAgreed(app);
        // Blanks the app_key in the seeded config, which makes the SDK init fail.
        TestSupport.seedAdConfig(TestSupport.AD_CONFIG.replace("2882303761520000000", ""));
        // Taken before the activity starts, so the offsets below count from launch.
        long t0 = SystemClock.uptimeMillis();
        Robolectric.buildActivity(UnityPlayerNativeActivity.class,
                new Intent(app, UnityPlayerNativeActivity.class)).setup();
        DGAdMediationManager mgr = DGAdMediationManager.getInstance();

        DGAdLaunchTest.at(t0, 2000);
        assertFalse("the SDK init failed", Supports.isInitSuccess);
        // The rewarded video fails at 3 s and retries at 7, 14, 21 s; the interstitial fails at
        // 10 s and retries at 14, 21 s. Once the SDK is up (set here by hand), the next retry fills.
        DGAdLaunchTest.at(t0, 15000);
        assertFalse(mgr.hasCached("rewardedvideo_0") || mgr.hasCached("fullscreen_0"));
        Supports.isInitSuccess = true;
        // 20.9 s and 21.1 s bracket the retry both placements share at 21 s.
        DGAdLaunchTest.at(t0, 20900);
        assertFalse(mgr.hasCached("rewardedvideo_0") || mgr.hasCached("fullscreen_0"));
        DGAdLaunchTest.at(t0, 21100);
        assertTrue(mgr.hasCached("rewardedvideo_0"));
        assertTrue(mgr.hasCached("fullscreen_0"));

        // A banner load the SDK answers with no ad is retried like a failed one (after 4 s).
        Field sdkListener = DGAdBannerPlacement.class.getDeclaredField("xiaomiBannerPlacement");
        // The field is private. Reflection reaches the placement's SDK listener so it can be fed
        // an empty answer.
        sdkListener.setAccessible(true);
        ((DGXiaomiBannerPlacement) sdkListener.get(mgr.getPlacement("banner_0"))).onBannerAdLoaded(Collections.emptyList());
        // The empty answer came at about 21.1 s. Its retry 4 s later caches by 25.3 s but not by
        // 24.9 s.
        DGAdLaunchTest.at(t0, 24900);
        assertFalse(mgr.hasCached("banner_0"));
        DGAdLaunchTest.at(t0, 25300);
        assertTrue(mgr.hasCached("banner_0"));
    }
}
