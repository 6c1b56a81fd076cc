package com.degoo.diguogameshow;

/** Told, on the main thread, whether a fetch of the game settings succeeded. */
public interface AppConfigListener {
    /**
     * On false the kept settings are left unchanged.
     */
    void onCacheAppConfig(boolean success);
}
