/*
 * Launches SplashActivity under Robolectric and moves the main looper's clock with
 * TestSupport.idle to see when the game activity starts: after a fixed wait with no ad on the
 * first day, after the ad's own time or its skip from the second day. A separate test drives the
 * splash ad manager directly to check its timeout, its late load and its error report. Consent is
 * recorded before each test, so every launch takes the consented path.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huoyu.taptomerge.mi.R;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdSplashMgr;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.XiaomiUnions;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A consented launch skips the splash ad on day one and shows it from day two; the splash manager's timeout. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void consent() {
        XiaomiUnions.onPrivacyAgreed(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dayOneSkipsTheAdAndOpensTheGameAfter2500ms() {
        SplashActivity splash = launch();
        // At 2400 ms nothing has started and the ad container is empty; 100 ms more reaches 2500
        // ms, when the game starts.
        TestSupport.idle(2400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, container(splash).getChildCount());
        TestSupport.idle(100);
        assertGameStarted(splash);
    }

    @Test
    public void fromDayTwoTheAdShowsUntilItTimesOutOrIsSkipped() {
        // An ad config plus an activation time 24 hours back makes this launch count as day two.
        TestSupport.seedAdConfig(TestSupport.AD_CONFIG);
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        SplashActivity splash = launch();
        TestSupport.idle(1000);
        assertNotNull(TestSupport.findByText(container(splash), "Splash AD"));
        // At 2.5 s, when day one would already hand over, the ad still holds the game back.
        TestSupport.idle(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idle(2000); // the ad's own 3 s ends it
        assertGameStarted(splash);

        // A second launch shows the ad again; tapping the skip text starts the game with no
        // further idle.
        SplashActivity again = launch();
        TestSupport.idle(1000);
        TestSupport.findByText(container(again), "跳过").performClick();
        assertGameStarted(again);
    }

    @Test
    public void aLoadAfterATimeoutStillShowsAndALoadErrorEndsTheTimeout() {
        TestSupport.seedAdConfig(TestSupport.AD_CONFIG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        // A dynamic proxy stands in for the listener and records each callback's name in call
        // order.
        DGAdSplashMgr.DGAdSplashMgrListener listener = (DGAdSplashMgr.DGAdSplashMgrListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DGAdSplashMgr.DGAdSplashMgrListener.class},
                (proxy, method, args) -> heard.add(method.getName()));
        MMAdConfig config = new MMAdConfig();
        config.splashAdTimeOut = 60000;
        config.setSplashContainer(new FrameLayout(activity));
        DGAdSplashMgr splash = new DGAdSplashMgr();
        splash.setAdConfig(config);
        splash.init(activity);

        // With 0 as the second argument the load gives up before the SDK is ready, so only the
        // timeout is heard.
        splash.loadAd(listener, 0);  // times out before the SDK is up
        TestSupport.idle(1000);
        assertEquals(Arrays.asList("onSplashTimeOut"), heard);
        // A new load after that timeout still reports loaded and then shown.
        splash.loadAd(listener, 5);
        TestSupport.idle(1000);
        assertEquals(Arrays.asList("onSplashTimeOut", "onSplashAdLoaded", "onSplashAdShown"), heard);

        // A config with no splash container makes the SDK report an error; 6 s of idling then
        // brings no second onSplashTimeOut, so the failure ended the timeout.
        splash.setAdConfig(new MMAdConfig());  // no container: the SDK reports an error
        splash.loadAd(listener, 5);
        TestSupport.idle(6000);
        assertEquals(Arrays.asList("onSplashTimeOut", "onSplashAdLoaded", "onSplashAdShown", "onSplashAdFailed"), heard);
    }

    private static SplashActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static ViewGroup container(SplashActivity splash) {
        return splash.findViewById(R.id.splash_ad_container);
    }

    private static void assertGameStarted(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity()); // started once
    }
}
