package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The daily counters: counted per local calendar day, restarting at 0 the next day. */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Test
    public void dailyCounterRestartsNextDay() {
        TimeZone home = TimeZone.getDefault();
        // Now is on one calendar day at UTC-12 and on a later one at UTC+14.
        TimeZone west = TimeZone.getTimeZone("Etc/GMT+12");
        // Etc zone signs are reversed: GMT+12 is UTC-12 and GMT-14 is UTC+14. They are 26 hours
        // apart, so their local dates always differ.
        TimeZone east = TimeZone.getTimeZone("Etc/GMT-14");
        try {
            TimeZone.setDefault(west);
            // Before anything is added, the default is returned.
            assertEquals(7, UserPrefs.getIntegerForKeyDaily("opens", 7));
            // Adding starts from 0, not from the default 7 read above: 2 + 3 = 5.
            UserPrefs.addIntegerForKeyDaily("opens", 2);
            UserPrefs.addIntegerForKeyDaily("opens", 3);
            assertEquals(5, UserPrefs.getIntegerForKeyDaily("opens", 0));
            TimeZone.setDefault(east);
            assertEquals("next day", 0, UserPrefs.getIntegerForKeyDaily("opens", 0));
            UserPrefs.addIntegerForKeyDaily("opens", 1);
            assertEquals(1, UserPrefs.getIntegerForKeyDaily("opens", 0));
            TimeZone.setDefault(west);
            // The counter keeps only the day it was last written on, so going back a day also
            // reads 0.
            assertEquals("the other day's count is gone", 0, UserPrefs.getIntegerForKeyDaily("opens", 0));
        } finally {
            // Restored so other tests keep the JVM's zone.
            TimeZone.setDefault(home);
        }
    }
}
