/*
 * Starts the game after SDK init and drives its banner through the activity's calls: the banner
 * appears only after a 30 s delay, sits at the bottom of the content area, and follows pause,
 * resume, hide and show. One test only, so the mediation is set up once in the process.
 */
package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's banner calls on the activity (one process: the mediation launches once). */
@RunWith(RobolectricTestRunner.class)
public class ADSupportBannerTest {

    @Test
    public void bannerShowsAfterItsDelayAtTheBottomAndHidesPausesResumes() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).initSdk(true);
        UnityPlayerNativeActivity game = TestSupport.startGame();
        View root = game.getWindow().getDecorView();

        assertTrue(game.showAD(true, false, 0) > 0);
        // At 29 s the banner text is absent; 2 s more passes the 30 s delay.
        TestSupport.idle(29000);
        assertNull("the banner waits 30 s", TestSupport.findByText(root, "Banner Ad"));
        TestSupport.idle(2000);
        View banner = TestSupport.findByText(root, "Banner Ad");
        assertTrue(banner.isShown());
        View box = banner;
        // Climbs from the text view to its DGAdBannerView holder, the box whose position is
        // checked.
        while (!(box instanceof DGAdBannerView)) {
            box = (View) box.getParent();
        }
        View content = game.findViewById(android.R.id.content);
        int[] at = new int[2];
        int[] contentAt = new int[2];
        box.getLocationInWindow(at);
        content.getLocationInWindow(contentAt);
        // The box's bottom edge in window coordinates must equal the content's bottom edge.
        assertEquals("at the bottom", contentAt[1] + content.getHeight(), at[1] + box.getHeight());
        assertTrue(TestSupport.gameLog().contains("onBannerShown(, Banner)"));

        game.pauseADBanner();
        assertFalse(banner.isShown());
        game.resumeADBanner();
        assertTrue(banner.isShown());

        // Hiding returns 0; after that, resume leaves the banner hidden, and showing again needs
        // no new delay.
        assertEquals(0f, game.showAD(false, false, 0), 0f);
        assertFalse(banner.isShown());
        game.resumeADBanner();
        assertFalse("resume does not bring back a hidden banner", banner.isShown());
        game.showAD(true, false, 0);
        assertTrue("shown again at once, no second delay", TestSupport.findByText(root, "Banner Ad").isShown());
    }
}
