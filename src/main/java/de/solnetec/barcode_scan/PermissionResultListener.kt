/*
 * Turns the result of the camera permission request into an event on a Flutter EventChannel.
 * onRequestPermissionsResult ignores any other request code, and for the camera request it sends
 * PERMISSION_GRANTED or PERMISSION_NOT_GRANTED through the sink.
 */
package de.solnetec.barcode_scan

import android.content.pm.PackageManager
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.PluginRegistry

class PermissionResultListener(private val eventSink: EventChannel.EventSink?) :
    PluginRegistry.RequestPermissionsResultListener {

    /**
     * Returns true only when the array is non-null, non-empty and every entry is
     * PERMISSION_GRANTED. For example, [GRANTED, DENIED] gives false, and an empty array from an
     * interrupted request also gives false.
     */
    private fun isGranted(grantResults: IntArray?): Boolean {
        if (grantResults == null) {
            return false
        }

        if (grantResults.isEmpty()) {
            return false
        }

        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        // Only the camera request's code is consumed. Others return false so other listeners can
        // handle them.
        if (requestCode != BarcodeScanner.CAMERA_PERMISSION_REQUEST_CODE) {
            return false
        }

        // When the sink is null no event is sent, but the request is still reported as consumed.
        if (isGranted(grantResults)) {
            eventSink?.success("PERMISSION_GRANTED")
        } else {
            eventSink?.success("PERMISSION_NOT_GRANTED")
        }

        return true
    }


}
