/*
 * Drives DGAdRequestMgr with DGAdRequest objects that wrap real banner and interstitial adapters,
 * or Silent ones that never answer. Each listener callback is recorded as a string. The looper
 * clock is moved by hand so the tests can pin down when requests are sent per tick, when an
 * unanswered request times out and later dies, and how pause holds the clock. The cancel,
 * price-removal and discard paths are covered too. Every manager a test creates goes through
 * track, so tearDown destroys it.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Adapters wrapped in requests, sent by DGAdRequestMgr on its schedule. */
@RunWith(RobolectricTestRunner.class)
public class DGAdRequestMgrTest {

    /** Writes down what a request's listener hears; discards the ids in {@link #discard}. */
    static class Recorder implements DGAdRequest.Listener {
        /**
         * Entries follow the order the callbacks fired, and the tests compare the whole list as
         * one string.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Ids in this set get Discard from onRequestWillSent; every other request gets Send.
         */
        final Set<String> discard = new HashSet<>();

        @Override
        public DGAdRequest.Code onRequestWillSent(DGAdRequest req) {
            return discard.contains(req.getRequestId()) ? DGAdRequest.Code.Discard : DGAdRequest.Code.Send;
        }

        @Override
        public void onRequestLoaded(DGAdRequest req) { events.add("loaded " + req.getRequestId()); }

        @Override
        public void onRequestFailed(DGAdRequest req, String error) { events.add("failed " + req.getRequestId() + " " + error); }

        @Override
        public void onRequestTimeout(DGAdRequest req) { events.add("timeout " + req.getRequestId()); }

        @Override
        public void onRequestDead(DGAdRequest req) { events.add("dead " + req.getRequestId()); }

        @Override
        public void onRequestDiscarded(DGAdRequest req) { events.add("discarded " + req.getRequestId()); }
    }

    /** An adapter whose load never answers; counts its loads. */
    static class Silent extends DGAdAdapter {
        /**
         * Counts loadAd calls, the only sign that the manager actually sent the request.
         */
        int loads;

        Silent(String id, DGAdType type, double price) {
            // The price goes into the extras under "price"; removePending in the third test
            // compares against it.
            super(id, extras("price", price), type);
        }

        @Override
        public void loadAd() { loads++; }
    }

    private final Recorder rec = new Recorder();
    private final List<DGAdRequestMgr> mgrs = new ArrayList<>();

    static Map<String, Object> extras(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * Records each manager so tearDown can destroy it even when an assertion fails midway.
     */
    private DGAdRequestMgr track(DGAdRequestMgr mgr) {
        mgrs.add(mgr);
        return mgr;
    }

    @Before
    public void setUp() {
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (DGAdRequestMgr mgr : mgrs) {
            mgr.destroy(); // frees the schedule slots, so each test's first launch ticks at once
        }
    }

    @Test
    public void xiaomiAdaptersAreSentOnTheScheduleAndReachTheListener() {
        // Banners go through their own manager instance, kept apart from the shared one used for
        // full-screen requests.
        DGAdRequestMgr banners = track(DGAdRequestMgr.getBannerInstance());
        DGAdRequestMgr mgr = track(DGAdRequestMgr.getInstance());
        DGAdBannerAdapter banner = new DGAdBannerAdapter("xiaomi_0", extras("platform_id", "banner-unit"), DGAdType.Banner);
        banners.addPlacement("banner_0");
        // The two numbers are the request's timeout and its death time in ms, both counted from
        // sending, as the second test's timings show.
        banners.addRequest(new DGAdRequest("b1", banner, 5000, 10000, rec));
        mgr.addPlacement("fullscreen_0");
        mgr.addRequest(new DGAdRequest("i1", new DGAdInterstitialAdapter("xiaomi_0",
                extras("platform_id", "fullscreen-unit"), DGAdType.Interstitial), 5000, 10000, rec));
        // With an empty platform_id this request is expected to fail with INTERNAL_ERROR once it
        // is sent on a later tick.
        mgr.addRequest(new DGAdRequest("i2", new DGAdInterstitialAdapter("xiaomi_1",
                extras("platform_id", ""), DGAdType.Interstitial), 5000, 10000, rec));
        // Requests added before launch stay pending however long the clock runs.
        TestSupport.idle(2000);
        assertTrue("nothing goes out before launch", rec.events.isEmpty());
        assertEquals(2, mgr.getPendings());

        banners.launch();
        mgr.launch();
        TestSupport.idle(1000);
        assertTrue(rec.events.toString(), rec.events.contains("loaded b1"));
        assertTrue(rec.events.toString(), rec.events.contains("loaded i1"));
        assertNotNull(banner.getBannerView());
        // Ticks fall 1.5 s apart (see the second test). i1 went out on launch's immediate tick, so
        // i2 goes out at 1.5 s and has failed by 3 s.
        assertEquals("one request per tick: i2 waits for the next", 1, mgr.getPendings());

        TestSupport.idle(2000);
        assertTrue(rec.events.toString(), rec.events.contains("failed i2 INTERNAL_ERROR"));
        assertEquals(3, rec.events.size());
        // Nothing is left pending or in flight: loaded and failed requests both leave the
        // managers.
        assertEquals(0, mgr.getPendings() + mgr.getRequests() + banners.getRequests());
    }

    @Test
    public void aSilentRequestTimesOutThenDiesAndPauseHoldsItsClock() {
        DGAdRequestMgr mgr = track(new DGAdRequestMgr());
        mgr.addPlacement("p");
        Silent slow = new Silent("xiaomi_1", DGAdType.Interstitial, 0);
        Silent quick = new Silent("xiaomi_2", DGAdType.RewardedVideo, 0);
        mgr.addRequest(new DGAdRequest("slow", slow, 2000, 5000, rec));
        mgr.addRequest(new DGAdRequest("quick", quick, 1000, 0, rec));

        // launch ticks at once, sending slow at 0 ms and leaving quick for the next tick at 1500
        // ms.
        mgr.launch();
        assertEquals(1, slow.loads);
        TestSupport.idle(1499);
        assertEquals("one request per tick", 0, quick.loads);
        TestSupport.idle(1);
        assertEquals(1, quick.loads);

        // slow's 2000 ms timeout falls at 2000 ms: 1500 + 499 is still one short, and the next
        // millisecond fires it.
        TestSupport.idle(499);
        assertTrue(rec.events.isEmpty());
        TestSupport.idle(1);
        assertEquals("[timeout slow]", rec.events.toString());
        assertEquals("a timed-out request stays in flight until it dies", 2, mgr.getRequests());
        assertFalse(slow.isInvalidated());

        // At 2500 ms quick, sent at 1500 ms with a 1000 ms timeout, times out. Its death time of 0
        // leaves nothing more to wait for.
        TestSupport.idle(500); // quick times out with no death time left: it dies at once
        assertEquals("[timeout slow, timeout quick, dead quick]", rec.events.toString());
        assertTrue(quick.isInvalidated());

        TestSupport.idle(500); // slow dies 3 s after its timeout; 2 s are left when paused
        mgr.pause();
        TestSupport.idle(10000);
        assertFalse(rec.events.contains("dead slow"));
        mgr.resume();
        // At pause slow still had 2000 ms to its death at 5000 ms. After resume that remainder
        // runs again: 1999 ms falls one short, and the next millisecond kills slow and empties the
        // manager.
        TestSupport.idle(1999);
        assertFalse(rec.events.contains("dead slow"));
        TestSupport.idle(1);
        assertTrue(rec.events.contains("dead slow"));
        assertTrue(slow.isInvalidated());
        assertEquals(0, mgr.getRequests());
    }

    @Test
    public void cancelByListenerRemovePendingByPriceAndDiscard() {
        DGAdRequestMgr mgr = track(new DGAdRequestMgr());
        Recorder other = new Recorder();
        Silent o1 = new Silent("xiaomi_1", DGAdType.Interstitial, 0);
        Silent o2 = new Silent("xiaomi_2", DGAdType.RewardedVideo, 0);
        Silent cheap = new Silent("mopub_0", DGAdType.Interstitial, 1.0);
        Silent even = new Silent("mopub_1", DGAdType.RewardedVideo, 2.0);
        Silent dear = new Silent("mopub_2", DGAdType.Native, 3.0);
        // o1 and o2 report to the other listener, the three priced requests to rec.
        mgr.addRequest(new DGAdRequest("o1", o1, 0, 0, other));
        mgr.addRequest(new DGAdRequest("cheap", cheap, 0, 0, rec));
        mgr.addRequest(new DGAdRequest("o2", o2, 0, 0, other));
        mgr.addRequest(new DGAdRequest("even", even, 0, 0, rec));
        mgr.addRequest(new DGAdRequest("dear", dear, 0, 0, rec));

        // Cancelling by listener removes both of other's pending requests and invalidates their
        // adapters, leaving the three priced ones.
        mgr.cancelAllRequestByListener(other);
        assertEquals(3, mgr.getPendings());
        assertTrue(o1.isInvalidated() && o2.isInvalidated());
        assertTrue(mgr.hasRequest("cheap"));

        mgr.removePending(DGAdPlatform.XiaoMI, 5.0); // no Xiaomi request left
        // Worked: at 2.0 only cheap (1.0) is removed; even, at exactly 2.0, stays, and so does
        // dear at 3.0.
        mgr.removePending(DGAdPlatform.Mopub, 2.0);  // strictly below the price
        assertEquals(2, mgr.getPendings());
        assertTrue(cheap.isInvalidated());
        assertFalse(mgr.hasRequest("cheap"));
        assertFalse(even.isInvalidated() || dear.isInvalidated());

        rec.discard.add("even");
        mgr.addPlacement("p");
        mgr.launch();
        assertEquals("a discarded request does not use up the tick", "[discarded even]", rec.events.toString());
        assertEquals(1, dear.loads);
        assertEquals(0, even.loads + o1.loads + o2.loads + cheap.loads);
        assertEquals(0, mgr.getPendings());
        // dear stays in flight because Silent never answers and the clock is not moved after
        // launch.
        assertEquals(1, mgr.getRequests());
    }
}
