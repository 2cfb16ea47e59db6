package com.LorlaRel.SlowMotionVideo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether a permission is held and otherwise asks for it. The answer comes to the activity's
 * onRequestPermissionsResult with request code 101 (storage) or 105 (wake lock).
 */
public class PermissionsUtility {
    private static PermissionsUtility instance;

    public static PermissionsUtility getInstance() {
        if (instance == null) {
            instance = new PermissionsUtility();
        }
        return instance;
    }

    public boolean checkStoragePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
    }

    public boolean checkWakeLock(Activity activity) {
        return check(activity, Manifest.permission.WAKE_LOCK, 105);
    }

    private boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
