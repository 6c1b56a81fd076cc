/*
 * Robolectric tests run against a local server that also acts as the app's proxy. The first checks
 * that the settings fetch carries the pending attribution as a query parameter, stores a good
 * response and keeps it when a later fetch returns a server error or non-JSON text. The second
 * checks that the promotion interstitial opens when shown and contacts the Adjust view host. On
 * click it contacts the click host, opens the store link and closes, and a last step checks how
 * adjustTrackUrl fills a template.
 */
package com.degoo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.LocalServer;
import com.zenbevio.melteno.UnityAdjust;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The game settings fetch, and the cross-promotion interstitial with its Adjust URLs. */
@RunWith(RobolectricTestRunner.class)
public class MeltenoGameShowTest {
    private static LocalServer web;

    @BeforeClass
    public static void serve() throws Exception {
        // One server serves the whole class, recording plain request paths and the hosts the app
        // tunnels to.
        web = LocalServer.startAsProxy();
    }

    @Before
    public void settingsHere() {
        // Each test starts with the settings URL pointed at the local server, so neither test
        // depends on running after the other.
        LocalServer.setMeta(MeltenoGameShow.META_CONFIG_URL, web.url("/settings.json"));
    }

    @Test
    public void settingsFetchedLastGoodCopyKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Boolean> heard = new AtomicReference<>();
        AppConfig.setListener(heard::set);
        // The queued attribution is sent with the fetch as network=Organic, which the request
        // check below expects.
        MeltenoGameShow.pending("network", "Organic");
        web.answer("/settings.json", 200, "{\"hbanner_show_time\":30,\"rna_on\":\"false\"}");
        fetch(heard, true);
        assertTrue(web.requests.contains("/settings.json?network=Organic"));
        assertEquals(30f, AppConfig.getHBannerShowTime(), 0f);
        assertFalse(AppConfig.getGameFunctionSetting(app, "rna_on", true));
        assertTrue(app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppConfig.KEY_CONFIG, "").contains("hbanner_show_time"));
        // Both a 500 response and an HTML body must report failure and keep the stored 30, not
        // take the 5 from the failed response.
        web.answer("/settings.json", 500, "{\"hbanner_show_time\":5}");
        fetch(heard, false);
        web.answer("/settings.json", 200, "<html>");
        fetch(heard, false);
        assertEquals(30f, AppConfig.getHBannerShowTime(), 0f);
    }

    @Test
    public void promoInterstitialShownAndTrackedByAdjust() throws Exception {
        web.answer("/settings.json", 200, "{\"promo_apps\":[{\"package\":\"" + RuntimeEnvironment.getApplication().getPackageName()
                + "\",\"title\":\"Self\"},{\"package\":\"com.other.game\",\"title\":\"Other Game\","
                + "\"link\":\"market://details?id=com.other.game\",\"adjust_tracker\":\"trk1\",\"adjust_creative\":\"cr1\"}]}");
        UnityPlayerNativeActivity game = TestSupport.startGame();
        // The test waits until the game reports the promo cached before asking it to show.
        LocalServer.await("promo cached", game::hasMeltenoInterstitial);
        game.showMeltenoInterstitial("level_end");
        TestSupport.idle(100);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        LocalServer.await("view url", () -> web.tunnels.contains("view.adjust.com:443"));
        // Showing alone must reach the view host and not yet the click host.
        assertFalse(web.tunnels.contains("app.adjust.com:443"));

        TestSupport.findByText(promo.getWindow().getDecorView(), "Other Game").performClick();
        LocalServer.await("click url", () -> web.tunnels.contains("app.adjust.com:443"));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", store.getDataString());
        assertFalse(promo.isShowing());
        // After the click the game thread needs time to log that the interstitial closed.
        TestSupport.idle(2000);
        assertTrue(TestSupport.gameLog().contains("onInterstitalDidClose()"));

        // The macros the activity's view and click templates carry.
        UnityAdjust.adjustTrackUrl(web.url("/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}"),
                "trk 1", "com.app", "interstitial", "cr&1");
        // The encoded %20 and %26 keep the filled values from breaking up the query string.
        LocalServer.await("filled url", () -> web.requests.contains(
                "/impression/trk%201?campaign=com.app&adgroup=interstitial&creative=cr%261"));
    }

    private static void fetch(AtomicReference<Boolean> heard, boolean success) throws Exception {
        // Clearing first makes the wait end on this fetch's result, not on a value left from the
        // previous one.
        heard.set(null);
        MeltenoGameShow.cacheAppConfig();
        LocalServer.await("listener", () -> heard.get() != null);
        assertEquals(success, heard.get());
    }
}
