/*
 * Shows a modal two-button dialog and reports the user's choice once through the listener: true
 * for the positive button, false for the negative one.
 */
package com.ixnotia.admediation.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain agree/refuse dialog about personalised ads.
 */
public class DGAdConsentDialog {
    public interface Listener {
        void onDismissWithConsent(boolean consent);
    }

    public static void showConsent(Context context, final Listener listener) {
        // Not cancelable, so back or an outside tap cannot close it without a choice; a click on
        // either button dismisses it and fires exactly one callback.
        new AlertDialog.Builder(context)
                .setMessage("是否同意为您展示个性化广告？")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; the dialog still closes.
                        if (listener != null) listener.onDismissWithConsent(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onDismissWithConsent(false);
                    }
                })
                .show();
    }
}
