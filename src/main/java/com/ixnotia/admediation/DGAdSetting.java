/*
 * Holds static process-wide settings: a test-ad flag and an optional handler that receives
 * reported exceptions and resolves strings through onDecryptString. While no handler is set, the
 * exception calls only log or do nothing, and string lookups return an empty string.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;

public class DGAdSetting {

    private static boolean sIsTestModel = false;

    public static boolean isTestAdModel() {
        return sIsTestModel;
    }

    public static void setTestAdModel(boolean isTest) {
        sIsTestModel = isTest;
    }

    private static ExceptionHandler sExceptionHandler = null;

    public interface ExceptionHandler {
        void onException(Throwable e);
        String onDecryptString(String string);
    }

    public static ExceptionHandler getExceptionHandler() {
        return sExceptionHandler;
    }

    public static void setExceptionHandler(ExceptionHandler exceptionHandler) {
        sExceptionHandler = exceptionHandler;
    }

    /**
     * The message is logged even with no handler, and is wrapped in a new Throwable before being
     * passed on.
     */
    public static void recordException(String exceptionStr) {
        DGAdLog.e("recordException:%s", exceptionStr);
        if(sExceptionHandler != null) {
            sExceptionHandler.onException(new Throwable(exceptionStr));
        }
    }

    public static String getDecryptString(String string) {
        if(sExceptionHandler != null) {
            return sExceptionHandler.onDecryptString(string);
        }
        // Without a handler the input is not passed back; an empty string is returned instead.
        return "";
    }

    /**
     * Unlike the string overload, nothing is logged here.
     */
    public static void recordException(Throwable e) {
        if(sExceptionHandler != null) {
            sExceptionHandler.onException(e);
        }
    }

}
