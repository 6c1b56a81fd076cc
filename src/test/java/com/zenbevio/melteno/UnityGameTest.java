package com.zenbevio.melteno;

import static com.huoyu.taptomerge.mi.TestSupport.gameLog;
import static com.huoyu.taptomerge.mi.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** UnityGame as GlobalApplication sets it up: who sent the app to the background, the account id. */
@RunWith(RobolectricTestRunner.class)
public class UnityGameTest {

    @Test
    public void homePressIsToldFromAPauseTheGameCaused() {
        // A fresh game starts with no stop recorded.
        ActivityController<UnityPlayerNativeActivity> c = TestSupport.startGameController();
        assertFalse(UnityGame.isAppDidStop());

        // Home: the game pauses and stops with no action of the user in between
        c.pause().stop();
        assertTrue(UnityGame.isAppDidStop());
        assertTrue(UnityGame.isAppPausedByUser());
        // the tap that brings the app back is not taken for an action of the game
        UnityGame.onUserClickAction();
        assertFalse(UnityGame.isAppPausedByUser());
        c.restart().resume();
        assertFalse(UnityGame.isAppDidStop());

        // the game's own action: a click while it is paused, then the app goes to the background
        c.pause();
        UnityGame.onUserClickAction();
        c.stop();
        assertTrue(UnityGame.isAppDidStop());
        assertFalse(UnityGame.isAppPausedByUser());

        // a click while the game is not paused counts for nothing
        c.restart().resume();
        UnityGame.onUserClickAction();
        c.pause().stop();
        assertTrue(UnityGame.isAppPausedByUser());
    }

    @Test
    public void accountIdIsStoredAndSentOnce() throws Exception {
        ActivityController<UnityPlayerNativeActivity> c = TestSupport.startGameController();
        UnityGame.setAccountId("acc-1");
        // The second id is ignored: the first stays in memory and in prefs, and only the first is
        // sent to the game.
        UnityGame.setAccountId("acc-2");
        idle(500);
        assertEquals("acc-1", UnityGame.getAccountId());
        assertEquals("acc-1", UserPrefs.getStringForKey("account_id", ""));
        int sent = 0;
        for (String line : gameLog()) {
            // Counts every account_id message whatever its data, so any second send fails the
            // test. The next check pins the payload.
            sent += line.startsWith("onDataDidChange(account_id, ") ? 1 : 0;
        }
        assertEquals(1, sent);
        assertEquals(1, Collections.frequency(gameLog(),
                "onDataDidChange(account_id, {\"key\":\"account_id\",\"data\":\"acc-1\"})"));
        c.pause().stop();
    }
}
