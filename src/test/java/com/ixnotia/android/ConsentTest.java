/*
 * Launches SplashActivity as the launcher would and works the consent dialog it shows. Agreeing
 * records consent, starts the TA and Adjust logs, opens the game activity and finishes the splash.
 * A first refusal replaces the dialog with a second form, and a second refusal calls
 * System.exit(1), which TestSupport.runExpectingExit catches. The two links in the text open
 * WebActivity on their URLs without giving consent. Each test starts from the dialog returned by
 * ShadowDialog.getLatestDialog.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.huoyu.taptomerge.mi.R;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.XiaomiUnions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The consent dialog SplashActivity shows on a first launch, its buttons and links. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private SplashActivity splash;

    @Before
    public void launch() {
        Privacy.isCloseFirst = false; // static: a refusal in another test method must not carry over
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // A short idle runs whatever setup posted to the main looper before the tests read the
        // dialog.
        TestSupport.idle(10);
    }

    @Test
    public void agreeGivesConsentStartsSdksAndGoesOn() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_foreword).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("TA").isEmpty());
        // No activity has been started while the dialog is still waiting for an answer.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.tv_agree).performClick();
        assertTrue(XiaomiUnions.isConsent());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("TA").get(0).msg.startsWith("init"));
        assertTrue(ShadowLog.getLogsForTag("Adjust").get(0).msg.startsWith("started, token placeholder-adjust-token"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRefusalShowsSecondFormSecondRefusalExits() {
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_cancel).performClick();
        // The second form must be a new dialog, not the first one shown again. Its foreword is
        // hidden and its text starts with the expected prompt.
        final Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals(View.GONE, second.findViewById(R.id.tv_foreword).getVisibility());
        TextView content = second.findViewById(R.id.tv_1);
        assertTrue(content.getText().toString().startsWith("我们需要您同意"));

        // The second cancel must call System.exit; runExpectingExit turns that into the returned
        // status 1 instead of ending the test JVM.
        Integer status = TestSupport.runExpectingExit(() -> second.findViewById(R.id.tv_cancel).performClick());
        assertEquals(Integer.valueOf(1), status);
        assertFalse(XiaomiUnions.isConsent());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirManifestUrlsInWebActivity() {
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_1);
        Spanned text = (Spanned) content.getText();
        // The dialog text carries exactly two ClickableSpans, in the same order as the names and
        // urls arrays below.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] names = {"《用户协议》", "《隐私政策》"};
        String[] urls = {"http://localhost/user-agreement.html", "http://localhost/privacy-policy.html"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Clicking a span should start WebActivity from the splash, which the shadow then
            // reports as the next started activity.
            links[i].onClick(content);
            Intent open = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
            WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
            // The WebView is taken as the first child of the content frame, and its last loaded
            // URL must be the link's.
            WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
            web.onBackPressed();
            assertTrue(web.isFinishing());
        }
        // Opening both links neither gives consent nor closes the dialog.
        assertFalse(XiaomiUnions.isConsent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
