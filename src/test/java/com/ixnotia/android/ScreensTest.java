/*
 * Drives the game activity and its helper screens under Robolectric: the main layout with its ad
 * layer, the back-key exit dialogs, the privacy-policy dialog, the set-IP dialog with its city
 * look-up, and the permission sorter. Most tests begin with TestSupport.startGame, and dialog
 * buttons are tapped through press, which idles the main looper so the tap's follow-up has run
 * before the next assertion. The static PROXY starts when the class loads and becomes the JVM's
 * plain-HTTP proxy, so the set-IP look-up lands on it and ASKED records each request it got.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.huoyu.taptomerge.mi.R;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.XiaoMiPermissionUtils;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The game screen, back/exit, privacy policy, set-IP, permission status. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** The city look-up's fixed host is reached through this local proxy; it answers for 1.2.3.4 only. */
    private static final List<String> ASKED = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built in the static initializer, so the proxy is listening and the proxy properties are set
     * before any test body runs; a failure to bind makes loading the whole class fail.
     */
    private static final HttpServer PROXY = startProxy();

    @Test
    public void mainScreenIsSetUp() {
        UnityPlayerNativeActivity game = TestSupport.startGame();
        assertTrue(UnityPlayerNativeActivity.isAlive());
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup adLayer = (ViewGroup) content.getChildAt(1); // over the game view
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adLayer.getLayoutParams().width);
        ViewGroup.LayoutParams banner = adLayer.getChildAt(0).getLayoutParams();
        // Sizes are compared in pixels through dp, whose int cast drops any fraction: at density
        // 2.0, 320 dp gives 640 and 50 dp gives 100.
        assertEquals(dp(game, 320), banner.width);
        assertEquals(dp(game, 50), banner.height);
        // The reported banner height, 92 dp, is checked apart from the 50 dp view; the
        // privacy-policy test below keeps this much room free at the bottom.
        assertEquals(dp(game, 92), DGAdBannerView.getBannerHeightInPixels());
        assertEquals("CN", UnitySta.getCountryCode());
        assertNull(TestSupport.findByText(content, "设置IP")); // a release build has no test button
    }

    @Test
    public void backOpensXiaomiExitDialogAndQuitReachesTheGame() throws Exception {
        UnityPlayerNativeActivity game = TestSupport.startGame();
        // Each back press opens the exit dialog; the 10 ms idle lets it appear before press looks
        // up the latest alert dialog.
        game.onBackPressed();
        TestSupport.idle(10);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes without quitting, so no onAppQuit() entry is in the game log
        // yet.
        assertEquals(0, quits());
        game.onBackPressed();
        TestSupport.idle(10);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, quits());

        // The plain confirm dialog is checked the same way; the count goes on from 1, so only its
        // positive button raises it, to 2.
        game.showExitConfirmDlg();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(confirm).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, quits());
        game.showExitConfirmDlg();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, quits());
    }

    @Test
    public void privacyPolicyShowsManifestPageBelowStatusBarAboveBanner() {
        UnityPlayerNativeActivity game = TestSupport.startGame();
        SpreadPrivacyPolicy.showPrivacyPolicy(game);
        Dialog pp = ShadowDialog.getLatestDialog();
        // Both checks are needed: the latest dialog must be of this class and still open once
        // showPrivacyPolicy has returned.
        assertTrue(pp instanceof SpreadPrivacyPolicy && pp.isShowing());
        assertEquals("隐私政策", ((TextView) pp.findViewById(R.id.pp_title_textview)).getText().toString());
        WebView page = pp.findViewById(R.id.ppWebView);
        assertEquals("http://localhost/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
        // Links inside the page stay in it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/p2.html"));
        // Returning true means the WebView does not follow the link itself; the client loaded it
        // into the same view, so it is now the last loaded URL.
        assertEquals("http://localhost/p2.html", shadowOf(page).getLastLoadedUrl());

        WindowManager.LayoutParams lp = pp.getWindow().getAttributes();
        int screenW = game.getResources().getDisplayMetrics().widthPixels;
        int realH = SpreadPrivacyPolicy.getRealScreenHeight(game);
        // The width is nine tenths of the screen width with 1 px allowed for rounding: a 480 px
        // screen gives 480 * 9 / 10 = 432.
        assertEquals(screenW * 9 / 10, lp.width, 1);
        assertEquals(Gravity.TOP, lp.gravity);
        // Gravity TOP with a y offset of at least 10 keeps the dialog below the status bar.
        assertTrue(lp.y >= 10);
        // The height must leave the banner's reported height plus 20 px free at the bottom: with
        // an 800 px real height and a 184 px banner, at most 800 - 184 - 20 = 596.
        assertTrue(lp.height > 0 && lp.height <= realH - DGAdBannerView.getBannerHeightInPixels() - 20);
        pp.findViewById(R.id.pp_close_button).performClick();
        assertFalse(pp.isShowing());
    }

    @Test
    public void setIpDialogKeepsIpRefusesEmptyAndAsksForTheCity() throws Exception {
        // The com.melteno.test meta-data marks a test build and must be set before startGame;
        // mainScreenIsSetUp shows the set-IP button is absent without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("com.melteno.test", "ip"); // a test build
        UnityPlayerNativeActivity game = TestSupport.startGame();
        TestSupport.findByText(game.findViewById(android.R.id.content), "设置IP").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText itself.
        EditText field = (EditText) shadowOf(dialog).getView();
        // Positive with an empty field must keep the dialog open, show a toast and store nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("IP不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPrefs.getStringForKey("ip_address", ""));

        field.setText(" 1.2.3.4 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1.2.3.4", UserPrefs.getStringForKey("ip_address", ""));
        // The city arrives later than the click, so this polls every 100 ms for at most 50 rounds,
        // 5 s in all, until it is stored.
        for (int i = 0; i < 50 && UserPrefs.getStringForKey("city_name", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("杭州市", UserPrefs.getStringForKey("city_name", ""));
        assertTrue(ASKED.contains("http://ip-api.com/json/1.2.3.4?lang=zh-CN"));
    }

    @Test
    public void permissionStatusSortsGrantedDeniedAndDeniedForGood() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only external-storage write is granted; phone state and fine location stay ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marking the phone permission as one whose rationale should be shown is what sets it
        // apart from location below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        XiaoMiPermissionUtils utils = XiaoMiPermissionUtils.getInstance();
        utils.setPermissionsRequestLists(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION});
        utils.getPermissionsStatus(activity);
        // Both ungranted permissions are denied, but only location, which has no rationale flag,
        // is denied for good.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION),
                utils.getPermissionsDeniedLists());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), utils.getPermissionsDeniedForeverLists());

        // Sorted again after the phone permission is granted: only what is still denied is listed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A second call sorts again from the current grants, so the now-granted phone permission
        // leaves both lists.
        utils.getPermissionsStatus(activity);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), utils.getPermissionsDeniedLists());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), utils.getPermissionsDeniedForeverLists());
    }

    /** Taps a button of the dialog on top; the dialog hands the tap on through the main looper. */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestSupport.idle(10);
    }

    private static long quits() throws InterruptedException {
        // Counts only exact onAppQuit() entries, so other calls in the game log do not change the
        // number.
        return TestSupport.gameLog().stream().filter("onAppQuit()"::equals).count();
    }

    private static int dp(Activity activity, int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, activity.getResources().getDisplayMetrics());
    }

    private static HttpServer startProxy() {
        try {
            // Port 0 lets the system choose a free port; it is read back below for the proxy
            // property.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String uri = exchange.getRequestURI().toString();
                ASKED.add(uri);
                byte[] body = (uri.contains("1.2.3.4") ? "{\"city\":\"杭州市\"}" : "{}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // Only the plain-HTTP proxy properties are set, so HTTPS requests are not routed here.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            return server;
        } catch (IOException e) {
            // Wrapped unchecked because this runs from a static initializer, which cannot throw
            // IOException.
            throw new IllegalStateException(e);
        }
    }
}
