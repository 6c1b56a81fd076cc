// Stand-in for Xiaomi's game-center SDK: the app's registration (only declared by callers); not the real SDK.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
}
