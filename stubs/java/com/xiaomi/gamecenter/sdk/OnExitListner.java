// Stand-in for Xiaomi's game-center SDK: told the answer of the exit dialog; not the real SDK.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int exitCode);
}
