/*
 * Delivers the outcome of the scan activity to a pending Flutter MethodChannel result as a
 * serialized ScanResult byte array.
 */
package de.solnetec.barcode_scan

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ScanResultListener(
        private val result: MethodChannel.Result,
) : PluginRegistry.ActivityResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // On RESULT_OK the bytes under scan_result are passed through as they are, or an empty
        // array if that extra is absent. On cancel a Cancelled result is built. Any other code
        // builds an Error result with format unknown and the error_code extra as rawContent, which
        // may be null.
        val scanResult = when (resultCode) {
            Activity.RESULT_OK -> {
                 intent?.getByteArrayExtra("scan_result") ?: ByteArray(0)
            }
            Activity.RESULT_CANCELED -> {
                val builder = ScanResult.newBuilder()
                    builder.type = ResultType.Cancelled
                    builder.build().toByteArray()
            }
            else -> {
                val errorCode = intent?.getStringExtra("error_code")
                val builder = ScanResult.newBuilder()
                    builder.type = ResultType.Error
                    builder.format = ErrorCode.unknown
                    builder.rawContent = errorCode
                    builder.build().toByteArray()
            }
        }

        // requestCode is never checked, so every call answers the result and returns true.
        this.result.success(scanResult)


        return true
    }
}
