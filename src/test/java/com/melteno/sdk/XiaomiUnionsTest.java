/*
 * Checks the city look-up by IP and the Xiaomi login flow against LocalServer, which is started
 * once for the class and made the JVM's proxy, so the look-up and the settings fetch stay on this
 * machine. Before each test the settings URL is pointed at the server and the test waits until a
 * city is stored. rule serves a settings body, has MeltenoGameShow fetch it and asks
 * XiaomiUnions.isNeedShowLogin; count reads Adjust log lines for an event token; FakeLogin
 * replaces the MiCommplatform instance to end a login with a chosen code.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The city looked up by IP, and the Xiaomi login: its rules, its retry dialog, its success events. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiUnionsTest {
    private static LocalServer web;

    /** Set before the app starts: GlobalApplication.onCreate asks for the city at once. */
    @BeforeClass
    public static void serve() throws Exception {
        web = LocalServer.startAsProxy();
        // The look-up comes through the proxy, so its path /json/ is matched whatever its host is.
        web.answer("/json/", 200, "{\"status\":\"success\",\"city\":\"北京市\"}");
    }

    @Before
    public void cityKnown() throws Exception {
        // The URL goes into manifest meta-data, where later settings fetches read it; the city
        // wait allows up to 10 s.
        LocalServer.setMeta(MeltenoGameShow.META_CONFIG_URL, web.url("/settings.json"));
        LocalServer.await("city", () -> !UserPrefs.getStringForKey("city_name", "").isEmpty());
    }

    @Test
    public void cityByIpIsKeptAndSentToTA() {
        assertTrue(web.requests.contains("http://ip-api.com/json/?lang=zh-CN"));
        assertEquals("北京市", UserPrefs.getStringForKey("city_name", ""));
        TA.init(RuntimeEnvironment.getApplication());
        TA.enableAutoTrack();
        String event = lastLog("TA");
        // The app-start event must carry the city as 北京, while the prefs keep 北京市.
        assertTrue(event, event.contains("ta_app_start") && event.contains("\"city\":\"北京\""));
    }

    @Test
    public void loginAtGameStartReportsSuccessOnce() throws Exception {
        // Clears the static instance so neither FakeLogin nor an earlier instance is used here.
        ReflectionHelpers.setStaticField(MiCommplatform.class, "instance", null);
        ShadowBuild.setManufacturer("Xiaomi");
        web.answer("/settings.json", 200, "{\"rna_on\":true}");
        XiaomiUnions.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(false);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        LocalServer.await("login", () -> count("tok_login_success") == 1);
        assertEquals(1, count("tok_login_start"));
        final AtomicBoolean again = new AtomicBoolean();
        XiaomiUnions.setLoginListener(() -> again.set(true));
        // A second login reaches the listener but adds no start or success event, so each is
        // reported once.
        XiaomiUnions.login(game);
        LocalServer.await("second login", again::get);
        assertEquals(1, count("tok_login_success"));
        assertEquals(1, count("tok_login_start"));
    }

    @Test
    public void loginRulesFollowSettingsAndCity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String city = "\"rna_on\":false,\"rna_city_monitor\":\"上海,北京\",";
        assertTrue(rule(activity, "{}"));
        // With rna_city_on false a complete-city match on 北京 asks for no login; without that flag,
        // as on the next line, it does.
        assertFalse(rule(activity, "{\"rna_on\":false,\"rna_city_on\":false,\"rna_city_complete_monitor\":\"北京\"}"));
        assertTrue(rule(activity, "{\"rna_on\":false,\"rna_city_complete_monitor\":\"北京\"}"));
        // A city list that misses the stored city asks for nothing, whether it is the complete
        // list or the plain one.
        assertFalse(rule(activity, "{\"rna_on\":false,\"rna_city_complete_monitor\":\"上海\"}"));
        assertFalse(rule(activity, "{\"rna_on\":false,\"rna_city_monitor\":\"上海\"}"));
        // With a city match, a window from this hour to the next asks for login.
        assertTrue(rule(activity, "{" + city + "\"rna_city_time_interval\":\"" + hour + "," + (hour + 1) + "\"}"));
        String past = "\"rna_city_time_interval\":\"" + (hour - 1) + "," + hour + "\"}";
        // A window ending at this hour does not, as its end hour is excluded; turning
        // rna_city_time_interval_on off skips the window check.
        assertFalse("the end hour is out", rule(activity, "{" + city + past));
        assertTrue(rule(activity, "{" + city + "\"rna_city_time_interval_on\":false," + past));
    }

    @Test
    public void failedLoginAsksToRetry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeLogin mi = new FakeLogin();
        ReflectionHelpers.setStaticField(MiCommplatform.class, "instance", mi);
        try {
            XiaomiUnions.login(activity);
            // The manufacturer is not Xiaomi yet, so login returns before miLogin is called.
            assertEquals("not a Xiaomi device: no login", 0, mi.calls);
            ShadowBuild.setManufacturer("Xiaomi");
            mi.code = -12;
            XiaomiUnions.login(activity);
            TestSupport.idle(100);
            assertEquals(1, mi.calls);
            assertEquals("cancelled: no dialog", null, ShadowDialog.getLatestDialog());
            // Code -102 brings the retry dialog; its positive button calls miLogin a third time,
            // and no success event is tracked.
            mi.code = -102;
            XiaomiUnions.login(activity);
            TestSupport.idle(100);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle(100);
            assertEquals("retry logs in again", 3, mi.calls);
            assertEquals(0, count("tok_login_success"));
        } finally {
            ReflectionHelpers.setStaticField(MiCommplatform.class, "instance", null);
        }
    }

    /** Serves the settings, lets MeltenoGameShow fetch them, and asks the rule. */
    private static boolean rule(Activity activity, String settings) throws Exception {
        // Replaces the body at /settings.json, so the fetch below reads this one.
        web.answer("/settings.json", 200, settings);
        final AtomicBoolean fetched = new AtomicBoolean();
        // The listener gets whether the fetch succeeded; await waits for true, so a failed fetch
        // ends in a time-out error.
        AppConfig.setListener(success -> fetched.set(success));
        MeltenoGameShow.cacheAppConfig();
        LocalServer.await("settings", fetched::get);
        return XiaomiUnions.isNeedShowLogin(activity);
    }

    /** Adjust events with this token, tracked or dropped before Adjust started. */
    private static int count(String token) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            // A line counts when it starts with "event <token>," or ends with ": <token>".
            n += item.msg.startsWith("event " + token + ",") || item.msg.endsWith(": " + token) ? 1 : 0;
        }
        return n;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.isEmpty() ? "" : items.get(items.size() - 1).msg;
    }

    /** A Xiaomi sign-in that ends with the code set, on the main looper. */
    static final class FakeLogin extends MiCommplatform {
        int code;
        int calls;

        @Override
        public void miLogin(Activity activity, final OnLoginProcessListener listener) {
            calls++;
            // The code is read now, so changing it later affects only later calls; the result
            // comes back through runOnUiThread.
            final int answer = code;
            activity.runOnUiThread(() -> listener.finishLoginProcess(answer, new MiAccountInfo("u", "s")));
        }
    }
}
