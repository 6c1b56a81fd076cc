// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): the answer to MiMoNewSdk.init; not the real SDK.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();
    void onFailed(int code);
}
