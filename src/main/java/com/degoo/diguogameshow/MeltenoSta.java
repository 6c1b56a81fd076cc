package com.degoo.diguogameshow;

/** Keeps the activity that hosts the cross-promotion statistics. */
public class MeltenoSta {
    /**
     * Each setListener call replaces this, and null clears it.
     */
    private static MeltenoStaListener sListener;

    public static void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }
}
