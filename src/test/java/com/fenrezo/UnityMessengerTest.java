/*
 * Robolectric tests that read the game log to see what UnityMessenger delivered. They check that
 * null ids are logged as empty while a null purchase is passed through as is. They also check that
 * some calls arrive only after a short delay, and that calls made while the activity is paused are
 * held and delivered once on resume. Two further tests cover one-argument data messages that are
 * routed by their key field, and day counting in Utils across a spring-forward clock change.
 */
package com.fenrezo;

import static com.huoyu.taptomerge.mi.TestSupport.gameLog;
import static com.huoyu.taptomerge.mi.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cocos2d.melteno.template.Utils;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.TimeZone;

/** What UnityMessenger hands the game: arguments, pause-deferred delivery, data routed by key. */
@RunWith(RobolectricTestRunner.class)
public class UnityMessengerTest {

    /**
     * Counting exact log lines lets a duplicate delivery show up as a count above 1.
     */
    private static int count(String line) throws InterruptedException {
        return Collections.frequency(gameLog(), line);
    }

    @Test
    public void callsReachTheGameWithTheirArgumentsAndNullsAsEmpty() throws Exception {
        TestSupport.startGameController();
        // Null ids arrive in the log as empty text: onBannerLoaded(, ).
        UnityMessenger.onBannerLoaded(null, null);
        UnityMessenger.onRewardedVideoCompleted("tok-1", "cd-1");
        UnityMessenger.onQueryNotificatonSetting(true);
        UnityMessenger.onProductPurchaseSucceeded(null);
        UnityMessenger.onProductPurchaseFailed(null);
        UnityMessenger.onSubscriptions(null);
        UnityMessenger.onSubscriptions(new JSONArray().put("sub"));
        UnityMessenger.moreDidRefresh(3, 2);
        UnityMessenger.onDataDidChange("k2", null);
        assertTrue(gameLog().contains("onRewardedVideoCompleted(tok-1, cd-1)"));
        assertTrue(gameLog().contains("onBannerLoaded(, )"));
        assertTrue(gameLog().contains("onQueryNotificatonSetting(true)"));
        // the deferred ones wait sDelayMills even when not paused
        assertFalse(gameLog().contains("onProductPurchaseFailed()"));
        // A short idle is enough for the delayed calls to arrive while the app is not paused.
        idle(100);
        // Null data with an explicit key is logged as empty.
        assertTrue(gameLog().contains("onDataDidChange(k2, )"));
        assertTrue(gameLog().contains("onProductPurchaseFailed()"));
        assertTrue(gameLog().contains("onProductPurchaseSucceeded(null)")); // passed as is
        // A null array reaches the game as [].
        assertTrue(gameLog().contains("onSubscriptions([])"));
        assertTrue(gameLog().contains("onSubscriptions([\"sub\"])"));
        assertTrue(gameLog().contains("onMoreDidRefresh(3, 2)"));
    }

    @Test
    public void callsMadeWhilePausedArriveOnceAfterThePause() throws Exception {
        ActivityController<UnityPlayerNativeActivity> c = TestSupport.startGameController();
        // The pause must be visible through Utils.isAppPaused before the calls are made.
        c.pause();
        assertTrue(Utils.isAppPaused());
        UnityMessenger.onRewardedVideoDismissed("tok-2", "cd-2");
        UnityMessenger.onInterstitialDismissed(null, "cd-3");
        UnityMessenger.onConsentDismissWithResult(true);
        // This form takes its key from the JSON and passes the whole payload as the data.
        UnityMessenger.onDataDidChange("{\"key\":\"k3\"}");
        UnityMessenger.onRewardedVideoShown("tok-2", "cd-2"); // not deferred
        // Two seconds while still paused shows that the held calls wait for the pause to end, not
        // for a timer.
        idle(2000);
        assertEquals(1, count("onRewardedVideoShown(tok-2, cd-2)"));
        assertEquals(0, count("onRewardedVideoDismissed(tok-2, cd-2)"));
        assertEquals(0, count("onInterstitialDismissed(, cd-3)"));
        assertEquals(0, count("onConsentDismissWithResult(true)"));
        assertEquals(0, count("onDataDidChange(k3, {\"key\":\"k3\"})"));
        // After resume each held call must arrive exactly once, so resuming delivers the queue
        // without repeating it.
        c.resume();
        idle(2000);
        assertEquals(1, count("onRewardedVideoDismissed(tok-2, cd-2)"));
        assertEquals(1, count("onInterstitialDismissed(, cd-3)"));
        assertEquals(1, count("onConsentDismissWithResult(true)"));
        assertEquals(1, count("onDataDidChange(k3, {\"key\":\"k3\"})"));
    }

    @Test
    public void dataRoutesByItsKeyAndWithoutOneIsDropped() throws Exception {
        TestSupport.startGameController();
        String payload = "{\"key\":\"k1\",\"v\":2}";
        UnityMessenger.onDataDidChange(payload);
        // Only the first payload has a non-empty key; a missing or empty key, text that isn't
        // JSON, and null are each dropped without error.
        UnityMessenger.onDataDidChange("{\"v\":3}");
        UnityMessenger.onDataDidChange("{\"key\":\"\",\"v\":4}");
        UnityMessenger.onDataDidChange("not json");
        UnityMessenger.onDataDidChange((String) null);
        idle(500);
        int data = 0;
        for (String line : gameLog()) {
            data += line.startsWith("onDataDidChange(") ? 1 : 0;
        }
        assertEquals(1, data);
        assertEquals(1, count("onDataDidChange(k1, " + payload + ")"));
    }

    /** Calendar days, local midnight to midnight (GlobalApplication.sendStay, TrackingUtils). */
    @Test
    public void daysAreCountedMidnightToMidnight() {
        // The default zone is restored in finally so the tests that follow see the usual zone.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long min = 60_000L, hour = 60 * min;
            long mar8 = 1741410000000L; // 2025-03-08 00:00 EST; the clocks go forward on 9 March
            // A time one minute before the next midnight maps back to that day's midnight.
            assertEquals(mar8, Utils.getStandardZeroTime(mar8 + 23 * hour + 59 * min));
            assertEquals(0, Utils.getDurationDays(mar8, mar8 + 23 * hour + 59 * min));
            // Two minutes apart across midnight count as one day, because days are counted by
            // midnights crossed, not by 24-hour spans.
            assertEquals(1, Utils.getDurationDays(mar8 + 23 * hour + 59 * min, mar8 + 24 * hour + min));
            // Adding 47 hours lands exactly on the midnight two days on, because the clock change
            // makes the day between 23 hours long.
            long mar10 = mar8 + 47 * hour; // 23-hour day in between
            assertEquals(mar10, Utils.getStandardZeroTime(mar10 + 5 * hour));
            // Noon on the first day to just after the third midnight is only 35 hours, yet it
            // counts as 2 days.
            assertEquals(2, Utils.getDurationDays(mar8 + 12 * hour, mar10 + 1));
            // A later start than end gives a negative count.
            assertEquals(-1, Utils.getDurationDays(mar8 + 24 * hour, mar8));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
