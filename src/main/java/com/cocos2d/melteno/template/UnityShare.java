package com.cocos2d.melteno.template;

/** Sharing: the result of a share goes to this callback. */
public class UnityShare {
    /**
     * Public and static: one callback for the process, replaced by each assignment.
     */
    public static UnityShareCallback sUnityShareCallback;
}
