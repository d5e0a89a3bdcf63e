package com.cyvadex.dning.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests with a callback. The callback of the pending request is kept until
 * its result arrives through onRequestPermissionsResult (which the activity hands on) or
 * clearCallback is called.
 */
public class PermissionUtil {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    private static Callback callback;
    private static int pendingRequestCode;

    /**
     * All of perms already granted: onGranted at once; otherwise asks for them with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] perms, Callback cb) {
        boolean allGranted = true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            cb.onGranted();
            return;
        }
        callback = cb;
        pendingRequestCode = requestCode;
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * The answer to the pending request: onGranted when every permission was granted, else
     * onDenied. Answers to other request codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback cb = callback;
        if (cb == null || requestCode != pendingRequestCode) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            cb.onGranted();
        } else {
            cb.onDenied();
        }
    }

    public static void clearCallback() {
        callback = null;
    }

    /**
     * Tells the user in a dialog why a feature can't be used.
     */
    public static void showPermissionTip(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
