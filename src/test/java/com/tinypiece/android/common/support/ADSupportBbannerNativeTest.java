/*
 * Checks that, with no bbanner or native placement configured, the bbanner, native and native X
 * calls the test makes leave the screen as it was and send the game no onBbanner or onNativeAd
 * message. It starts the SDK and the game, lets the banner load, and records the visible view
 * tree. It then makes the calls in order. The banner is expected to pause while a native ad is
 * asked for, and to come back after hideNativeAD or a native X call. The tree from tree is
 * compared with the recorded one at the end.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cocos2d.melteno.template.NativeHelper;
import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bbanner, native and native X calls with no such placement in the config. */
@RunWith(RobolectricTestRunner.class)
public class ADSupportBbannerNativeTest {

    @Test
    public void bbannerAndNativeCallsShowNothingAndKeepTheBanner() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        View root = game.getWindow().getDecorView();
        game.showAD(true, false, 0);
        // 31 s of simulated time lets the banner load and appear before the snapshot is taken, and
        // findByText then finds it by its label.
        TestSupport.idle(31000);
        View banner = TestSupport.findByText(root, "Banner Ad");
        // Taken while the banner is up, so the final comparison expects the banner back and no new
        // visible view.
        String before = tree(root);

        assertFalse(game.hasBbanner("bbanner_0"));
        game.showBbanner("pause", "bb_1", new Rect(0, 200, 600, 700), true);
        game.pauseBbanner();
        game.resumeBbanner();
        game.resumeBbanner("pause", "bb_1");
        game.hideBbanner("bb_1", false);
        game.onIabPurchaseFinished("{}");  // hides the last bbanner only after a no-ads purchase
        game.hideBbanner("bb_1", true);

        assertFalse(game.hasNativeAd());
        assertFalse(game.hasAdMobNativeAd());
        game.showNativeAD("exit", "nt_1");
        game.showNativeAD("exit", 10f, 20f, 300f, 250f, "nt_2");
        game.setNativeAdRect(0f, 0f, 320f, 100f);
        game.doPresentAnimation(NativeHelper.NativeAnimation.values()[0], 300L);
        // An empty placement and an empty name must show nothing either.
        game.showNativeAD("", "");
        TestSupport.idle(3000);
        assertFalse("the banner pauses while a native ad is asked for", banner.isShown());
        game.hideNativeAD(true);
        TestSupport.idle(3000);

        assertTrue("hiding the native ad resumes the banner", banner.isShown());
        assertFalse(game.hasNativeAdX());
        game.showNativeAdX("pause_x", "pause", 0);
        TestSupport.idle(3000);
        assertTrue("a native X call with nothing to show resumes the banner", banner.isShown());
        assertEquals("nothing shown", before, tree(root));
        // Any game message starting with onBbanner or onNativeAd fails the test, and the failure
        // names that line.
        for (String line : TestSupport.gameLog()) {
            assertFalse(line, line.startsWith("onBbanner") || line.startsWith("onNativeAd"));
        }
    }

    /** The visible part of the view tree, as class names. */
    private static String tree(View v) {
        // Builds a string such as A[B[],C,]: each ViewGroup lists its visible children, each
        // followed by a comma. GONE and INVISIBLE children are left out with their whole subtrees,
        // so hiding a view changes the string just as adding one does.
        StringBuilder out = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof ViewGroup) {
            out.append('[');
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    out.append(tree(child)).append(',');
                }
            }
            out.append(']');
        }
        return out.toString();
    }
}
