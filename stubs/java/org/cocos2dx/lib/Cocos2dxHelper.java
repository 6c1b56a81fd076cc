// Stand-in for the Cocos2d-x engine's Java side: the game thread and the engine's activity;
// not the real engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static Handler sGLHandler;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /** Queues the runnable on the game thread (one thread, in order). */
    public static void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxHelper.class) {
            if (sGLHandler == null) {
                // A daemon handler thread stands in for Cocos2d-x's GL render thread.
                HandlerThread thread = new HandlerThread("GLThread");
                thread.setDaemon(true);
                thread.start();
                sGLHandler = new Handler(thread.getLooper());
            }
        }
        sGLHandler.post(runnable);
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
