package com.huoyu.taptomerge.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixnotia.android.SplashActivity;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app in Robolectric from the
 * launcher intent, agrees to the consent dialog, goes on to the game screen, lets the game show
 * its banner and a rewarded video, prints the log and saves a screenshot of each screen under
 * target/screens/. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends the app's log to standard output so the run shows it.
        ShadowLog.stream = System.out;
        // Seeded before launch because the app reads the ad config at launch.
        TestSupport.seedAdConfig(TestSupport.AD_CONFIG);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(1);
        Dialog consent = ShadowDialog.getLatestDialog();
        save(splash, consent, "1-consent");
        System.out.println("== consent dialog shown; agreeing");
        consent.findViewById(R.id.tv_agree).performClick();
        idle(3);

        // Robolectric records the started activity without launching it, so the game is built here
        // from that same intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== splash started " + next.getComponent().getClassName());
        UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, next).setup().get();
        // The looper clock moves only when idled, so timed work in the game runs during these
        // pauses.
        idle(12);
        System.out.println("== the game shows its banner and asks for a rewarded video");
        game.showAD(true, false, 0);
        idle(35);
        save(game, null, "2-game");
        System.out.println("== rewarded video ready: " + game.isRewardVideoReady());
        game.showRewardVideo();
        idle(1);
        save(game, ShadowDialog.getLatestDialog(), "3-rewarded-video");
        idle(6);
        System.out.println("== watched to the end; closing the video");
        // The close button is found by the label the video screen shows.
        TestSupport.findByText(game.getWindow().getDecorView(), "关闭 X").performClick();
        idle(2);
        // Called only for its wait on the game thread; the lines already go to standard output.
        TestSupport.gameLog(); // the game thread's last log lines
    }

    private static void idle(int seconds) {
        TestSupport.idle(seconds * 1000L);
    }

    /** Draws the activity's window, and the dialog's over it, into target/screens/NAME.png. */
    private static void save(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the window. A 1080-wide window and a 900-wide dialog give an
            // x offset of 90.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot target/screens/" + name + ".png");
    }
}
