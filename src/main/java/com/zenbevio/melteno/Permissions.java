package com.zenbevio.melteno;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Runtime permission checks and requests. Requests go to the current activity with the request
 * code SplashActivity.onRequestPermissionsResult handles.
 */
public class Permissions {
    /**
     * Must equal the code SplashActivity.onRequestPermissionsResult checks, or the result goes
     * unhandled.
     */
    public static final int REQUEST_CODE = 201119;

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(DGAdUtils.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(String[] permissions) {
        // Asynchronous: the answer arrives in the activity's onRequestPermissionsResult, not here.
        ActivityCompat.requestPermissions(DGAdUtils.getActivity(), permissions, REQUEST_CODE);
    }
}
