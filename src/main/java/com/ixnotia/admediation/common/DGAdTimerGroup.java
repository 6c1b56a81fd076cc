package com.ixnotia.admediation.common;

import android.os.SystemClock;

import java.util.TreeSet;

/**
 * Hands out slots so schedules that share the group start staggered: slot n is due at
 * STEP_MS * n past the start of each PERIOD_MS cycle (the cycle starts with the first slot).
 */
public class DGAdTimerGroup {
    /**
     * Slots five apart share a turn: slots 0 and 5 both have offset 0.
     */
    public static final long PERIOD_MS = 1500;
    public static final long STEP_MS = 300;

    private static DGAdTimerGroup sInstance = null;
    private final TreeSet<Integer> mIndexes = new TreeSet<>();
    private long mStart = 0;

    public static synchronized DGAdTimerGroup getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdTimerGroup();
        }
        return sInstance;
    }

    /**
     * The lowest free slot.
     */
    public synchronized int addIndex() {
        // The first slot of an empty group restarts the cycle, so it is due at once.
        if (mIndexes.isEmpty()) {
            mStart = SystemClock.uptimeMillis();
        }
        int index = 0;
        // Freed slots are reused lowest first, which keeps the live slots packed near 0.
        while (mIndexes.contains(index)) {
            index++;
        }
        mIndexes.add(index);
        return index;
    }

    public synchronized void removeIndex(int index) {
        mIndexes.remove(index);
    }

    /**
     * Milliseconds from now until the slot's next turn, in [0, PERIOD_MS).
     */
    public synchronized long delayMsFromNowByIndex(int index) {
        // Example: slot 7 gives offset 2100 % 1500 = 600; 1000 ms into the cycle the delay is (600
        // - 1000 + 1500) % 1500 = 1100.
        long offset = (index * STEP_MS) % PERIOD_MS;
        long elapsed = (SystemClock.uptimeMillis() - mStart) % PERIOD_MS;
        return (offset - elapsed + PERIOD_MS) % PERIOD_MS;
    }
}
