package com.cocos2d.melteno.template;

public class NativeHelper {
    /**
     * Slide-in directions of a native ad, declared in the order of DGAdNativeHelper's
     * doPresentAnimation flags (0..3): the ordinal is the flag.
     */
    public enum NativeAnimation {
        /**
         * Do not reorder: the ordinal is the flag, FromTop 0 through FromRight 3.
         */
        FromTop,
        FromLeft,
        FromBottom,
        FromRight
    }
}
