package com.huoyu.taptomerge.mi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.sdk.XiaomiUnions;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests and the start share: the ad config seed, the clock, the game's log, exits. */
public final class TestSupport {
    /** An ad config as the download brings it: the Xiaomi app key and the four placements. */
    public static final String AD_CONFIG = "{\"app_key\":\"2882303761520000000\","
            + "\"banner_0\":{\"unit_id\":\"banner-unit\"},\"fullscreen_0\":{\"unit_id\":\"fullscreen-unit\"},"
            + "\"rewardedvideo_0\":{\"unit_id\":\"reward-unit\"},\"splash_0\":{\"unit_id\":\"splash-unit\"}}";

    private TestSupport() {
    }

    /** Writes the ad config into DGAdJson's cache file, where the app reads it at launch. */
    public static void seedAdConfig(String json) {
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
        // The file name must be the one DGAdJson computes for this URL, or the launch ignores the
        // seed.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(RuntimeEnvironment.getApplication(),
                DGAdUtils.md5(DGAdConfig.getMaxUrl()) + "1"), json);
    }

    /** Consent given, the ad config seeded: the game activity as SplashActivity starts it. */
    public static UnityPlayerNativeActivity startGame() {
        return startGameController().get();
    }

    /** As startGame, with the controller that moves the activity through its lifecycle. */
    public static ActivityController<UnityPlayerNativeActivity> startGameController() {
        // Consent is recorded first so the game starts as it would after the dialog.
        XiaomiUnions.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        seedAdConfig(AD_CONFIG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerNativeActivity.class);
        ActivityController<UnityPlayerNativeActivity> game =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
        // Lets the startup work posted to the main looper run.
        idle(1000);
        return game;
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idle(long ms) {
        // Only the main looper's clock moves; other threads keep real time, so callers that wait
        // on them also sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What reached the stand-in game so far, once the game thread has run what was posted. */
    public static List<String> gameLog() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch falls once the game thread runs this marker, after the work queued before it.
        Cocos2dxHelper.runOnGLThread(done::countDown);
        // The wait gives up after 5 s without failing, and the log is returned as it stands.
        done.await(5, TimeUnit.SECONDS);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The first view under root whose text is the given one, or null. */
    public static View findByText(View root, String text) {
        // contentEquals works on any CharSequence, so styled text is matched by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth first, in child order: the first match found is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Thrown in place of System.exit while {@link #runExpectingExit} runs. */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action and returns the status it tried to exit with, or null if it did not. */
    @SuppressWarnings("removal")
    public static Integer runExpectingExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitException e) {
            return e.status;
        } finally {
            // Put back even when the action throws something else.
            System.setSecurityManager(previous);
        }
    }
}
