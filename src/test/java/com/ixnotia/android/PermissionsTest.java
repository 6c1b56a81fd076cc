package com.ixnotia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.huoyu.taptomerge.mi.R;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the remote switch permissions_on (AppConfig, the kept copy in prefs), the four
 * permissions are asked once, with request code 201119. Its own class: AppConfig keeps the
 * settings it read first for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void askedOnceAfterConsentThenNeverAgain() {
        // Written before any launch, since AppConfig keeps the first settings it reads for the
        // whole process.
        RuntimeEnvironment.getApplication().getSharedPreferences("MeltenoGameShow", 0).edit()
                .putString("app_config", "{\"permissions_on\":true}").commit();
        SplashActivity first = launch();
        // The permissions are asked right after agreeing, not before.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertEquals(201119, asked.requestCode);
        assertArrayEquals(first.permissionStrings, asked.requestedPermissions);
        // The permission request shows up as a started activity with this action. Nothing else is
        // started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first).getNextStartedActivity().getAction());
        assertNull(shadowOf(first).getNextStartedActivity());

        // Other request codes are not this flow's; refused or not, 201119 goes on to the game.
        first.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {-1, -1, -1, -1});
        assertNull(shadowOf(first).getNextStartedActivity());
        // All four refused (-1) still leads on to the game.
        first.onRequestPermissionsResult(201119, asked.requestedPermissions, new int[] {-1, -1, -1, -1});
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The next launch (consent kept, still not granted) does not ask again.
        SplashActivity second = launch();
        assertNull(shadowOf(second).getLastRequestedPermission());
        // Without the ask, the splash goes on to the game by itself within 2.5 s.
        TestSupport.idle(2500);
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    private static SplashActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Lets the work the splash posts on start run, including showing its dialog.
        TestSupport.idle(10);
        return splash;
    }
}
