/*
 * Checks GlobalApplication's start-up bookkeeping across two launches. The first is the one
 * Robolectric performs before the test, with no consent. The second is an onCreate call made by
 * hand after consent is given and activation is pushed a day back. SDK start-up is observed
 * through log tags, a private static flag read by reflection, and the crash reporter's app id.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.type.DGAdType;
import com.ixnotia.android.colorio.GlobalApplication;
import com.melteno.sdk.XiaomiUnions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.commonsdk.UMConfigure;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** GlobalApplication.onCreate - activation time, daily opens, consent gate, SDK init. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartRecordsActivationAndWaitsForConsentLaterStartInitsSdks() throws Exception {
        // Robolectric has started the app once: a first launch, no consent yet.
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Activation time is stored as a double, and a first launch should set it to about now,
        // within one minute.
        long activated = (long) UserPrefs.getDoubleForKey("device_activate_time", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - activated) < 60_000);
        assertEquals(1, UnitySta.getAppOpenTimesDaily());
        assertEquals(0, UnitySta.getAppOpenDays());
        assertTrue(ShadowLog.getLogsForTag("TA").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty());
        assertFalse(umengInited());
        // A full-screen ad before the SDKs are up is tracked without a crash.
        DGAdInfo info = new DGAdInfo();
        info.setAdType(DGAdType.Interstitial);
        ADSupport.AdInfo interstitial = new ADSupport.AdInfo(info);
        // Impression and dismiss are reported while the SDKs are still down; the test only
        // requires that no exception escapes.
        UnitySta.onAdImpressionEvent(interstitial, "Interstitial");
        UnitySta.onAdDidDismiss(interstitial, "Interstitial");
        // Clears the log so the TA and Adjust checks below see only the second launch's output.
        ShadowLog.clear();

        // A later launch, a day after activation, with consent given.
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // Backdating activation by 24 h puts the second launch on day one: open days go from 0 to
        // 1, while today's open count reaches 2.
        UserPrefs.setDoubleForKey("device_activate_time", dayAgo);
        XiaomiUnions.onPrivacyAgreed(app);
        app.onCreate();
        assertEquals(dayAgo, UnitySta.getAppActivateTime());
        assertEquals(1, UnitySta.getAppOpenDays());
        assertEquals(2, UnitySta.getAppOpenTimesDaily());
        assertTrue(ShadowLog.getLogsForTag("TA").get(0).msg.startsWith("init"));
        assertTrue(ShadowLog.getLogsForTag("Adjust").get(0).msg.startsWith("started, token placeholder-adjust-token"));
        assertTrue(umengInited());
        assertEquals("placeholder-bugly-appid", CrashReport.getAppID());
        // Day one after activation: the stay event goes to Adjust once, not again on a resume.
        assertEquals(1, stayEvents());
        // A second sendStay call must add no further tok_stay1 event.
        app.sendStay();
        assertEquals(1, stayEvents());
    }

    private static long stayEvents() {
        return ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.startsWith("event tok_stay1")).count();
    }

    private static boolean umengInited() throws Exception {
        // The flag is private and static, so it is read through reflection with a null receiver.
        Field inited = UMConfigure.class.getDeclaredField("inited");
        inited.setAccessible(true);
        return inited.getBoolean(null);
    }
}
