// Stand-in for the OAID device-id SDK: hands out the device's ids; not the real SDK.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
