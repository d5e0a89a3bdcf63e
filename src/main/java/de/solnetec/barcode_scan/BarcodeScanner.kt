package de.solnetec.barcode_scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Starts the scan screen and asks for the camera from the activity the plug-in is attached to, and
 * hands the answers to the listener waiting for each.
 */
class BarcodeScanner(private val context: Context) :
    PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    private var activity: Activity? = null

    // Waits for the scan screen under way.
    private var scanResultListener: ScanResultListener? = null

    // Waits for the camera permission request under way.
    private var permissionResultListener: PermissionResultListener? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Opens the scan screen; its answer goes to result as ScanResult bytes.
     */
    fun scan(result: MethodChannel.Result) {
        val activity = activity
        if (activity == null) {
            result.error("no_activity", "barcode_scan is not attached to an activity", null)
            return
        }
        scanResultListener = ScanResultListener(result)
        activity.startActivityForResult(
            Intent(context, BarcodeScannerActivity::class.java),
            SCAN_REQUEST_CODE
        )
    }

    /**
     * Asks for CAMERA; the answer goes to eventSink. False when there is no activity to ask from.
     */
    fun requestCameraPermission(eventSink: EventChannel.EventSink?): Boolean {
        val activity = activity ?: return false
        permissionResultListener = PermissionResultListener(eventSink)
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQUEST_CODE
        )
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode != SCAN_REQUEST_CODE) {
            return false
        }
        val listener = scanResultListener ?: return false
        scanResultListener = null
        return listener.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        val listener = permissionResultListener ?: return false
        val handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (handled) {
            permissionResultListener = null
        }
        return handled
    }

    companion object {
        private const val SCAN_REQUEST_CODE = 100
        const val CAMERA_PERMISSION_REQUEST_CODE = 200
    }
}
