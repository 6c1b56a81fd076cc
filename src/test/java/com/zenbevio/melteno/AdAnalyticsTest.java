/*
 * Checks the ad analytics path by reading, through Robolectric's ShadowLog, what each library logs
 * under its tag: Adjust events, TA revenue events and Reyun Tracking calls. Setup stores an
 * ad-revenue token in the app's manifest meta-data before initSdk, so the revenue event has a
 * token. Each test then either plays real interstitials through the game or calls
 * UnitySta.onAdImpressionEvent directly with a built AdInfo. Counters live in UserPrefs under
 * short keys, and day-based rules are driven by moving device_activate_time back by a day or two.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.TrackingUtils;
import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Ad analytics. Impressions go through UnitySta (counters and milestone events to Adjust),
 * its listener GlobalApplication (revenue to Adjust and TA, TrackingUtils milestones to Reyun).
 */
@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsTest {
    /**
     * One day in milliseconds, used to shift the stored activation time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void analyticsStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is edited before initSdk, which is expected to read the revenue token from
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(UnityAdjust.k_event_ad_revenue, "tok_ad_revenue");
        ((GlobalApplication) app).initSdk(true);  // as SplashActivity does on consent
        Tracking.setDebugMode(true);  // the Reyun stand-in logs what it is given
    }

    @Test
    public void gameInterstitialsReachAdjustTaAndReyun() throws Exception {
        UnityPlayerNativeActivity game = TestSupport.startGame();
        TestSupport.idle(9500);
        for (int i = 0; i < 2; i++) {
            assertTrue(game.showGameInterstitialAd("level_end", "level_" + i));
            TestSupport.idle(100);
            TestSupport.findByText(game.getWindow().getDecorView(), "关闭 X").performClick();
            TestSupport.idle(300);
        }
        // Each show gives one fs, revenue, TA and Reyun line. The a1, na1 and day1a1 milestones
        // fire only once across the two shows.
        assertEquals(2, count("Adjust", "event tok_ad_fs,"));
        assertEquals(2, count("Adjust", "event tok_ad_revenue, revenue 0.0 USD"));
        assertEquals(1, count("Adjust", "event tok_a1,"));
        assertEquals(1, count("Adjust", "event tok_na1,"));
        assertEquals(1, count("Adjust", "event tok_day1a1,"));
        assertEquals(2, count("TA", "\"#event_name\":\"ad_revenue\""));
        assertEquals(2, count("TA", "\"ad_type\":\"Interstitial\""));
        assertEquals(2, count("Tracking", "adshow XiaoMI fullscreen-unit 1"));
        assertEquals(2, UserPrefs.getIntegerForKey("a", 0));
        assertEquals(2, UserPrefs.getIntegerForKey("day1a", 0));
    }

    @Test
    public void unityStaCountsFullScreenAdsPerDayAndFiresEachMilestoneOnce() {
        AdInfo fs = ad(DGAdType.Interstitial, 0);
        // Twelve impressions on activation day push every counter past its first milestones.
        for (int i = 0; i < 12; i++) {
            UnitySta.onAdImpressionEvent(fs, "Interstitial");
        }
        assertEquals(12, count("Adjust", "event tok_ad_fs,"));
        assertEquals(1, count("Adjust", "event tok_a1,"));
        assertEquals(1, count("Adjust", "event tok_a3,"));
        assertEquals(1, count("Adjust", "event tok_na1,"));
        assertEquals(1, count("Adjust", "event tok_day1a1,"));
        assertEquals(6, UserPrefs.getIntegerForKey("a", 0));      // stops at its last milestone
        // ha and day1ha stop at 3 and 5 rather than following the 12 impressions, so each has its
        // own cap, as a and day1a do.
        assertEquals(3, UserPrefs.getIntegerForKey("ha", 0));
        assertEquals(10, UserPrefs.getIntegerForKey("day1a", 0)); // day 1 counts up to 10
        assertEquals(5, UserPrefs.getIntegerForKey("day1ha", 0));
        // na has no cap here, so all 12 impressions count.
        assertEquals(12, UserPrefs.getIntegerForKey("na", 0));

        UnitySta.onAdImpressionEvent(ad(DGAdType.Banner, 0), "Banner");
        assertEquals(1, count("Adjust", "event tok_ad_banner,"));
        assertEquals("banners are not counted", 12, UserPrefs.getIntegerForKey("na", 0));

        AdInfo rv = ad(DGAdType.RewardedVideo, 0);
        UnitySta.onAdImpressionEvent(rv, "RewardedVideo");
        assertEquals("a rewarded video counts on its reward", 12, UserPrefs.getIntegerForKey("na", 0));
        UnitySta.onAdRewarded(rv, "RewardedVideo");
        assertEquals(13, UserPrefs.getIntegerForKey("na", 0));
        assertEquals(1, count("Adjust", "event tok_ad_video,"));

        // Activation moved to just over one day ago makes this day two: day2a starts at 1 and
        // day1a keeps its 10.
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - DAY - 60000);
        UnitySta.onAdImpressionEvent(fs, "Interstitial");
        assertEquals(1, UserPrefs.getIntegerForKey("day2a", 0));
        assertEquals(10, UserPrefs.getIntegerForKey("day1a", 0));
        // Two days and a minute back is day three, where no day counter is kept. na still counts:
        // 12 + 1 for the reward + 2 = 15.
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - 2 * DAY - 60000);
        UnitySta.onAdImpressionEvent(fs, "Interstitial");
        assertEquals("no day counters from day 3", 0, UserPrefs.getIntegerForKey("day3a", 0));
        assertEquals(15, UserPrefs.getIntegerForKey("na", 0));
    }

    @Test
    public void trackingUtilsMilestonesAreReportedOnceOnTheirDay() {
        AdInfo fs = ad(DGAdType.Interstitial, 5000);  // 50 income each (price / 100)
        for (int i = 0; i < 12; i++) {
            UnitySta.onAdImpressionEvent(fs, "Interstitial");
        }
        // Each of the 12 impressions logs a 50.0 USD payment. The running total of 600 crosses
        // 200, 300, 400 and 500 once each, and the count of 12 passes 10 but not 15.
        assertEquals(12, count("Tracking", "alipay USD 50.0"));
        for (String event : new String[]{"24hAdIncome_200", "24hAdIncome_300", "24hAdIncome_400",
                "24hAdIncome_500", "24hAdCount_10"}) {
            assertEquals(event, 1, count("Tracking", "event " + event + " "));
        }
        assertEquals(0, count("Tracking", "event 24hAdCount_15 "));
        // No 2dPlay event is sent on activation day.
        assertEquals(0, count("Tracking", "event 24hAdCount2dPlay_"));

        UnitySta.onAdImpressionEvent(ad(DGAdType.Banner, 0), "Banner");
        assertEquals("no payment for a zero price", 12, count("Tracking", "payment "));

        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - DAY - 60000);
        UnitySta.onAdImpressionEvent(fs, "Interstitial");
        UnitySta.onAdImpressionEvent(fs, "Interstitial");
        assertEquals("day one's 5 and 10 reported on day two", 1, count("Tracking", "event 24hAdCount2dPlay_5 "));
        assertEquals(1, count("Tracking", "event 24hAdCount2dPlay_10 "));
        assertEquals(0, count("Tracking", "event 24hAdCount_15 "));
    }

    @Test
    public void threeDayPlayTimeAddsEachStretchOnce() throws Exception {
        TrackingUtils.exitSdk();  // started afresh, so its session starts here
        long began = System.currentTimeMillis();
        TrackingUtils.getInstance().init(RuntimeEnvironment.getApplication());
        // Half a second of real time on each side of the 5 s check gives two stretches of at least
        // 500 ms. The lower bound of 1000 holds only if both are added, and the upper bound fails
        // if more time is counted than passed since began.
        Thread.sleep(500);
        TestSupport.idle(5000);  // the check 5 s after init
        Thread.sleep(500);
        TrackingUtils.exitApp();  // and the one at exit
        long played = UserPrefs.getLongForKey("TOTAL_TIME_IN_3_DAY", 0);
        assertTrue(played + " ms", played >= 1000 && played <= System.currentTimeMillis() - began);
    }

    /**
     * Builds a High-grade Xiaomi AdInfo with the platform id "unit-" followed by the type and with
     * the given price. The Tracking lines expect this price divided by 100.
     */
    private static AdInfo ad(DGAdType type, double price) {
        DGAdInfo info = new DGAdInfo();
        info.setAdType(type);
        info.setPlatform(DGAdPlatform.XiaoMI);
        info.setPlatformId("unit-" + type);
        info.setPrice(price);
        info.setGrade(DGAdCacheGroupGrade.High);
        return new AdInfo(info);
    }

    /**
     * Counts a tag's log lines whose message contains the text anywhere. Callers therefore end
     * tokens with a comma or a space, which keeps, for example, 24hAdCount_1 from matching
     * 24hAdCount_10.
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
