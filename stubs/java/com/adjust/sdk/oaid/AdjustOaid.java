// Replacement for Adjust's OAID reader: asks the OAID SDK stand-in and keeps the id it gets.
package com.adjust.sdk.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class AdjustOaid {
    static String oaid;

    public static void readOaid(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean supported, IdSupplier supplier) {
                oaid = supported ? supplier.getOAID() : null;
            }
        });
    }
}
