/*
 * Shows a dialog with one text field, prefilled from the stored IP. Confirming a non-empty value
 * saves it under KEY_IP_ADDRESS, asks XiaomiUnions for the city name again and then closes the
 * dialog. One instance is cached, and it is tied to the last context passed in.
 */
package com.ixnotia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melteno.sdk.XiaomiUnions;
import com.zenbevio.melteno.UserPrefs;

/**
 * The test build's "设置IP" dialog: keeps the typed IP under "ip_address" (which
 * XiaomiUnions.requestCityName uses in a test build) and asks for the city again.
 */
public class SetIPDialog {
    public static final String KEY_IP_ADDRESS = "ip_address";
    private static SetIPDialog sInstance;
    private final Context mContext;

    private SetIPDialog(Context context) {
        mContext = context;
    }

    public static SetIPDialog getInstance(Context context) {
        // A different context replaces the cached instance, so the dialog is always built on the
        // latest caller's context.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new SetIPDialog(context);
        }
        return sInstance;
    }

    public void show() {
        final EditText editText = new EditText(mContext);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint("IP");
        // Shows the last saved IP, or an empty field if none has been saved.
        editText.setText(UserPrefs.getStringForKey(KEY_IP_ADDRESS, ""));

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("设置IP")
                .setView(editText)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        // Set after show so an empty field keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field holding only spaces counts as empty.
                String ip = editText.getText().toString().trim();
                if (TextUtils.isEmpty(ip)) {
                    Toast.makeText(mContext, "IP不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved before the request is made, so the city lookup can read the new value.
                UserPrefs.setStringForKey(KEY_IP_ADDRESS, ip);
                XiaomiUnions.requestCityName();
                // Dismissed only on success; an empty field shows a toast and leaves the dialog
                // open.
                dialog.dismiss();
            }
        });
    }
}
