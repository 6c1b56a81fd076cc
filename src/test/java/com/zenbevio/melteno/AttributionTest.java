/*
 * Checks what initSdk wires into Adjust: the attribution listener and sendStay's day-one event.
 * The listener is read out of Adjust's static config by reflection and called with built
 * attributions. An adgroup such as cn_ab2_v105 is expected to yield an A/B group and a build code,
 * stored in UserPrefs, reported to TA and sent to the game as onDataDidChange messages. Results
 * are read back from ShadowLog lines and the game log, and each test first gives privacy consent
 * and starts the SDK.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.cocos2d.melteno.template.DDJni;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.GlobalApplication;
import com.melteno.sdk.LocalServer;
import com.melteno.sdk.XiaomiUnions;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What GlobalApplication wires into Adjust: the attribution listener and the day-one stay event. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private GlobalApplication app;

    @BeforeClass
    public static void serve() throws Exception {
        LocalServer.startAsProxy(); // the app's city lookup stays on this machine
    }

    /** Consent given, as the splash screen's agree button does. */
    @Before
    public void consent() {
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        XiaomiUnions.onPrivacyAgreed(app);
        app.initSdk(true);
    }

    @Test
    public void attributionSetsAbCodeGoesToTaAndGame() throws Exception {
        TestSupport.startGame();
        // From cn_ab2_v105, the group 2 comes from ab2 and the build code 105 from v105.
        AdjustAttribution attr = attribution("cn_ab2_v105", "banner_7");
        attr.network = "Facebook Installs";
        listener().onAttributionChanged(attr);
        TestSupport.idle(2000);
        assertEquals(2, UserPrefs.getIntegerForKey(ABTest.KEY_AB_CODE, -1));
        assertEquals(105, UserPrefs.getIntegerForKey(ABTest.KEY_BUILD_CODE, -1));
        assertTrue(logged("TA", "adjust_attribution", "cn_ab2_v105"));
        List<String> game = TestSupport.gameLog();
        assertTrue(game.toString(), has(game, "onDataDidChange(attr, ", "Facebook Installs"));
        assertTrue(game.toString(), has(game, "onDataDidChange(abcode, ", "\"ab_code\":2"));
    }

    @Test
    public void abCodeRules() {
        // With no ab in the adgroup, the group comes from the creative ab1_video, and v3 gives
        // build code 3.
        listener().onAttributionChanged(attribution("cn_v3", "ab1_video"));
        assertEquals(1, UserPrefs.getIntegerForKey(ABTest.KEY_AB_CODE, -1));
        assertEquals(3, UserPrefs.getIntegerForKey(ABTest.KEY_BUILD_CODE, -1));
        // An empty adgroup and a null creative give 0 for both.
        listener().onAttributionChanged(attribution("", null));
        assertEquals(0, UserPrefs.getIntegerForKey(ABTest.KEY_AB_CODE, -1));
        assertEquals(0, UserPrefs.getIntegerForKey(ABTest.KEY_BUILD_CODE, -1));
        // After this LocalServer.setMeta call, the same empty case instead expects a random group
        // from 0 to 2 and the app's version code as the build code.
        LocalServer.setMeta("com.melteno.test", "abtest");
        listener().onAttributionChanged(attribution(null, ""));
        int ab = UserPrefs.getIntegerForKey(ABTest.KEY_AB_CODE, -1);
        assertTrue("random group 0..2: " + ab, ab >= 0 && ab <= 2);
        assertEquals(DDJni.getAppVersionCode(), UserPrefs.getIntegerForKey(ABTest.KEY_BUILD_CODE, -1));
    }

    @Test
    public void dayOneStayFiresOnce() {
        app.sendStay();
        assertEquals("activation day", 0, stays());
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - 2 * DAY); // UnitySta's key
        app.sendStay();
        assertEquals("day two", 0, stays());
        // Exactly one day back counts as day one, and two calls on that day must give a single
        // tok_stay1 event.
        UserPrefs.setDoubleForKey("device_activate_time", System.currentTimeMillis() - DAY);
        app.sendStay();
        app.sendStay();
        assertEquals("day one, once", 1, stays());
    }

    private static OnAttributionChangedListener listener() {
        // Adjust keeps its config in a static field named config. The listener that initSdk set on
        // it is read from there, so the tests can feed attributions without the SDK.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Adjust.class, "config"),
                "onAttributionChangedListener");
    }

    private static AdjustAttribution attribution(String adgroup, String creative) {
        AdjustAttribution a = new AdjustAttribution();
        // Only adgroup and creative vary between calls, and the tracker token is fixed.
        a.trackerToken = "trk";
        a.adgroup = adgroup;
        a.creative = creative;
        return a;
    }

    private static int stays() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            // Only lines that start with the tok_stay1 token and a comma count, so a longer token
            // with the same start does not.
            n += item.msg.startsWith("event tok_stay1,") ? 1 : 0;
        }
        return n;
    }

    private static boolean logged(String tag, String... parts) {
        List<String> msgs = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return has(msgs, parts);
    }

    /** Whether a line holds every part. */
    private static boolean has(List<String> lines, String... parts) {
        // Returns true on the first line that holds all the parts, so parts spread over different
        // lines do not add up. With no parts, any non-empty list gives true.
        for (String line : lines) {
            boolean all = true;
            for (int i = 0; all && i < parts.length; i++) {
                all = line.contains(parts[i]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
