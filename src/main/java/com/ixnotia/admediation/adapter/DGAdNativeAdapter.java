package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/** Base of a native-ad adapter; no platform of this build supplies one. */
public abstract class DGAdNativeAdapter extends DGAdAdapter {
    public DGAdNativeAdapter(String adapterId, Map<String, Object> serverExtras) {
        // The type is always Native, whatever the adapter id says.
        super(adapterId, serverExtras, DGAdType.Native);
    }
}
