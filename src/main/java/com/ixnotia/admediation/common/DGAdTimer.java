/*
 * State lives in three flags: valid (cleared by invalidate or a one-shot fire), scheduled (set
 * once by scheduleNow, never cleared) and paused; every post uses one Runnable, so removeCallbacks
 * cancels any pending fire.
 */
package com.ixnotia.admediation.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot or repeating timer on the main looper. scheduleNow starts it (first fire after the
 * interval); pause keeps the time left and resume waits only that long. A one-shot timer is
 * invalid once it has fired.
 */
public class DGAdTimer {
    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final TimerRunnable mTask;
    private final long mInterval;
    private final boolean mRepeats;
    private final Object mUserInfo;
    private boolean mValid = true;
    private boolean mScheduled = false;
    private boolean mPaused = false;
    private long mFireAt = 0;
    private long mLeft = 0;

    private final Runnable mFire = new Runnable() {
        @Override
        public void run() {
            // Skips a fire if the timer was invalidated or paused after it was posted.
            if (!mValid || mPaused)
                return;
            if (mRepeats) {
                // The next fire is posted before the task runs, so the task may call invalidate or
                // pause and cancel it.
                post(mInterval);
            } else {
                // Cleared before the task runs, so isValid is already false inside it.
                mValid = false;
            }
            mTask.run(DGAdTimer.this);
        }
    };

    public DGAdTimer(TimerRunnable task, long ms, boolean repeats) {
        this(task, ms, repeats, null);
    }

    public DGAdTimer(TimerRunnable task, long ms, boolean repeats, Object userInfo) {
        mTask = task;
        mInterval = ms;
        mRepeats = repeats;
        mUserInfo = userInfo;
    }

    private void post(long delay) {
        // An absolute uptime deadline, which pause needs to work out the time left.
        mFireAt = SystemClock.uptimeMillis() + delay;
        mHandler.postAtTime(mFire, mFireAt);
    }

    public void scheduleNow() {
        if (!mValid || mScheduled)
            return;
        mScheduled = true;
        mPaused = false;
        post(mInterval);
    }

    public void invalidate() {
        mValid = false;
        mHandler.removeCallbacks(mFire);
    }

    public boolean isValid() {
        return mValid;
    }

    public void pause() {
        if (!mValid || mPaused)
            return;
        mPaused = true;
        mHandler.removeCallbacks(mFire);
        // E.g. interval 5000 posted at uptime 1000 fires at 6000; pausing at 4000 keeps 2000, and
        // resume posts 2000. Paused before scheduling, the full interval is kept but resume posts
        // nothing.
        mLeft = mScheduled ? Math.max(0, mFireAt - SystemClock.uptimeMillis()) : mInterval;
    }

    public void resume() {
        if (!mValid || !mPaused)
            return;
        mPaused = false;
        if (mScheduled)
            post(mLeft);
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }
}
