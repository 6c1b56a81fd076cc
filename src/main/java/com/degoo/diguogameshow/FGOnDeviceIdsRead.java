package com.degoo.diguogameshow;

/** Receives the advertising id known so far (null when none is known). */
public interface FGOnDeviceIdsRead {
    /**
     * Called on the thread that calls getGoogleAdId.
     */
    void onGoogleAdIdRead(String adId);
}
