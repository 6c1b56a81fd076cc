/*
 * Tracks the grant state of a requested list of runtime permissions for one activity. Callers set
 * the list with setPermissionsRequestLists, then call getPermissionsStatus, which sorts each
 * permission into granted or denied and, among the denied ones, picks those for which no rationale
 * would be shown; results are read back through the getters.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

public class XiaoMiPermissionUtils {
    private static XiaoMiPermissionUtils sInstance;
    /**
     * getPermissionsStatus clears and refills the lists on every call.
     */
    private ArrayList<String> mPermissionsGrantedLists = new ArrayList<>();
    private ArrayList<String> mPermissionsDeniedLists = new ArrayList<>();
    private ArrayList<String> mPermissionsDeniedForeverLists = new ArrayList<>();
    /**
     * Must be set before getPermissionsStatus, which iterates it.
     */
    private String[] mPermissionsRequestLists;

    public ArrayList<String> getPermissionsDeniedLists() {
        return mPermissionsDeniedLists;
    }

    public ArrayList<String> getPermissionsDeniedForeverLists() {
        return mPermissionsDeniedForeverLists;
    }

    public void setPermissionsRequestLists(String[] permissionsRequestLists) {
        mPermissionsRequestLists = permissionsRequestLists;
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static XiaoMiPermissionUtils getInstance() {
        if (sInstance == null) {
            synchronized (XiaoMiPermissionUtils.class) {
                if (sInstance == null) {
                    sInstance = new XiaoMiPermissionUtils();
                }
            }
        }
        return sInstance;
    }

    private static boolean isGranted(Context context, String permission) {
        // Below API 23 (M) there are no runtime permissions, so any non-null permission counts as
        // granted; a null context or permission is never granted.
        return context != null && permission != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Returns true only when every non-granted permission would show a rationale; returns false at
     * the first one that would not, and also when all are granted or the input is null.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity context, String... permissions) {
        boolean isTrue = false;
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !isGranted(context, permission)) {
                    isTrue = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
                    if (!isTrue) {
                        return false;
                    }
                }
            }
        }
        return isTrue;
    }

    public void getPermissionsStatus(Activity context) {
        mPermissionsGrantedLists.clear();
        mPermissionsDeniedLists.clear();
        mPermissionsDeniedForeverLists.clear();
        for (String permission : mPermissionsRequestLists) {
            if (isGranted(context, permission)) {
                mPermissionsGrantedLists.add(permission);
            } else {
                mPermissionsDeniedLists.add(permission);
                // Denied with no rationale is taken as denied forever; this also matches a
                // permission never requested, for which the platform returns false.
                if (!shouldShowRequestPermissionRationale(context, permission)) {
                    //deny forever
                    mPermissionsDeniedForeverLists.add(permission);
                }
            }
        }
    }

}
