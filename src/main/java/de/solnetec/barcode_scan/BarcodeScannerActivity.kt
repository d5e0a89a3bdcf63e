package de.solnetec.barcode_scan

import android.content.Intent
import com.cyvadex.dning.ui.activity.CaptureActivity

/**
 * The plug-in's scan screen: CaptureActivity's camera and decoding, answering RESULT_OK with the
 * ScanResult bytes in "scan_result". Back answers RESULT_CANCELED, as for any activity.
 */
class BarcodeScannerActivity : CaptureActivity() {

    override fun onDecoded(text: String) {
        val scanResult = ScanResult.newBuilder()
            .setType(ResultType.Barcode)
            .setRawContent(text)
            .build()
        setResult(RESULT_OK, Intent().putExtra("scan_result", scanResult.toByteArray()))
        finish()
    }
}
