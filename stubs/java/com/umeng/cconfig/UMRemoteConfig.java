// Replacement for Umeng's remote config: keeps the settings it is given; no server.
package com.umeng.cconfig;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;

    RemoteConfigSettings settings;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) {
            instance = new UMRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }
}
