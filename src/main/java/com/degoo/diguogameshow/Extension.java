package com.degoo.diguogameshow;

/**
 * The maker's decoder of hidden assets. It decodes nothing here: every string comes back empty.
 */
public class Extension {
    /**
     * str is never read, so null is accepted and nothing throws.
     */
    public static String decrypt(String str) {
        return "";
    }
}
