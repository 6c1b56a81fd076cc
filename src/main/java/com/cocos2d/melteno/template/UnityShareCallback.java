/*
 * Receives whether a share succeeded; UnityShare holds the instance in a static field.
 */
package com.cocos2d.melteno.template;

public interface UnityShareCallback {
    void onUnityShareResult(boolean success);
}
