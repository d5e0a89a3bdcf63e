/*
 * Drives both scan entry points under Robolectric: the app's own channel call that opens
 * CaptureActivity, and the barcode_scan plugin channel that opens BarcodeScannerActivity. Both
 * paths pass through answerPermissions, which answers the permission-request activity the way the
 * framework would. They then pass through scanFrame, which builds the scan screen, raises its
 * preview surface and feeds the camera a blank frame and then an NV21 frame holding a QR code. The
 * scanner's result is handed back to MainActivity with receiveResult, and each test reads what
 * reached Dart from the messenger's recorded invocations, replies or event stream. The plugin test
 * destroys the cached engine last, so it must stay the final step.
 */
package com.cyvadex.dning

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.view.SurfaceView
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.ui.activity.CaptureActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.solnetec.barcode_scan.BarcodeScannerActivity
import de.solnetec.barcode_scan.ResultType
import de.solnetec.barcode_scan.ScanResult
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ScanTest : AppTest() {

    /**
     * A getter rather than a stored value: each access looks up the engine cached under
     * "io.flutter" again, and the !! throws if the cache holds no such engine.
     */
    private val messenger get() = FlutterEngineCache.getInstance().get("io.flutter")!!.dartExecutor.binaryMessenger
    /**
     * The plugin's method channel name; its event channel is this name plus "/events".
     */
    private val plugin = "de.solnetec.barcode_scan"

    /**
     * The extra in which the permission-request activity carries the asked permissions; the answer
     * sends the same list back under this key.
     */
    private val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    /** Answers the pending permission request as Android does: its request code and permissions. */
    private fun Activity.answerPermissions(vararg results: Int): Pair<Int, List<String>> {
        // Consumes the next activity started for result, which has to be the permission request;
        // if nothing was started, reading .intent throws.
        val request = shadowOf(this).nextStartedActivityForResult
        val asked = request.intent.getStringArrayExtra(names)!!
        // Results line up with the order of asked, so answerPermissions(0, -1) on [CAMERA,
        // READ_PHONE_STATE] grants CAMERA (0 is PERMISSION_GRANTED) and denies READ_PHONE_STATE
        // (-1 is PERMISSION_DENIED).
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(names, asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        return request.requestCode to asked.toList()
    }

    /** Starts the scan screen of [intent]; shows its camera a QR code of [text], or backs out on null. */
    private fun scanFrame(intent: Intent, text: String?): ShadowActivity {
        // The class comes from the intent at run time, so the compiler cannot check this cast.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<CaptureActivity>
        // setup() runs create, start, postCreate, resume and visible, so the screen has opened its
        // camera before it is read below.
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        // A null text stands for the user leaving without a code; either way the screen must be
        // finishing by the check at the end.
        if (text == null) screen.onBackPressed() else {
            val camera = screen.camera!!
            // The QR code and the frame are both built at this preview size, so the buffer matches
            // what the preview callback receives.
            val size = camera.parameters.previewSize
            // the window's surface comes up; the preview starts on it
            val surface = shadowOf(screen.findViewById<SurfaceView>(R.id.sv_preview)).fakeSurfaceHolder
            // The surface callbacks are raised by hand in the order a window gives them: created
            // first, then changed with the preview size.
            surface.callbacks.forEach { it.surfaceCreated(surface) }
            surface.emitSurfaceChanged(PixelFormat.RGBX_8888, size.width, size.height)
            assertTrue(shadowOf(camera).isPreviewing)
            // Encoding at the preview width and height gives a matrix of exactly that size, so
            // bits[x, y] exists for every pixel of the frame.
            val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
            // NV21: the luminance plane, then the chroma plane at half height (grey)
            val nv21 = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
            // A dark module becomes 0 (black), and a light one becomes -1, which is 255 (white) as
            // an unsigned byte.
            for (y in 0 until size.height) for (x in 0 until size.width) nv21[y * size.width + x] = if (bits[x, y]) 0 else -1
            shadowOf(camera).invokePreviewCallback(ByteArray(nv21.size)) // a blank frame first
            // A frame without a code must not end the scan, so the preview keeps running for the
            // next frame.
            assertFalse(screen.isFinishing)
            // This frame carries the code; decoding it is what finishes the screen.
            shadowOf(camera).invokePreviewCallback(nv21)
        }
        assertTrue(screen.isFinishing)
        return shadowOf(screen)
    }

    @Test
    fun toScannerAsksCameraThenScansIntoUpdateScanner() {
        val main = launch(MainActivity::class.java).get()
        val perms = arrayOf(CAMERA, READ_PHONE_STATE)
        // Calls the app's channel and expects the reply true at once, even while permissions are
        // still outstanding.
        fun toScanner() = assertEquals(true, messenger.deliver("com.pages.flutter.iOSTest.demo", MethodCall("toScanner", null)).result)
        toScanner()
        // Request code 1 asks for camera and phone state together; the answer grants the camera
        // and denies phone state.
        assertEquals(1 to perms.toList(), main.answerPermissions(0, -1))
        // A denied answer shows an alert with the camera entry of Config.PermissionMessage.
        assertEquals(Config.PermissionMessage.CAMERA.message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        main.onRequestPermissionsResult(1, perms, intArrayOf(0, 0)) // callback cleared: nothing starts
        assertNull(shadowOf(main).nextStartedActivityForResult)

        toScanner()
        // Granting at package level as well keeps later permission checks from asking again.
        shadowOf(app).grantPermissions(*perms)
        main.answerPermissions(0, 0)
        val started = shadowOf(main).nextStartedActivityForResult
        // The scanner is opened for result with request code 1, the same code the permission
        // request used.
        assertEquals(CaptureActivity::class.java.name to 1, started.intent.component!!.className to started.requestCode)
        // getBooleanExtra defaults to true here, so this only passes if "barcode" is present and
        // false.
        assertFalse(started.intent.getBooleanExtra("barcode", true))
        // A repeated answer after the scanner has opened starts no second scanner.
        main.onRequestPermissionsResult(1, perms, intArrayOf(0, 0))
        assertNull(shadowOf(main).nextStartedActivityForResult)

        val result = scanFrame(started.intent, "scan-me 42")
        // The screen's result code 2 is passed to MainActivity unchanged on the next line.
        assertEquals(2, result.resultCode)
        shadowOf(main).receiveResult(started.intent, result.resultCode, result.resultIntent)
        // The last call from the app to Dart is updateScanner, with the decoded text as its
        // argument.
        assertEquals("updateScanner(scan-me 42)", messenger.invocations.last().let { "${it.method}(${it.arguments})" })
    }

    @Test
    fun pluginScansAndAsksCameraUntilDetached() {
        val main = launch(MainActivity::class.java).get()
        // Subscribes to the plugin's event channel; the !! asserts a listener is accepted while
        // the plugin is attached.
        val events = messenger.listen("$plugin/events", null)!!
        // First round: answer 0 grants and emits PERMISSION_GRANTED; second round: -1 denies and
        // emits PERMISSION_NOT_GRANTED.
        for ((answer, event) in listOf(0 to "PERMISSION_GRANTED", -1 to "PERMISSION_NOT_GRANTED")) {
            assertEquals(true, messenger.deliver(plugin, MethodCall("requestCameraPermission", null)).result)
            // The plugin asks with request code 200 and for the camera only.
            assertEquals(200 to listOf(CAMERA), main.answerPermissions(answer))
            assertEquals(event, events.events.last())
        }

        // Shared scan step: the reply stays open until the scanner's result comes back, then its
        // bytes are parsed with ScanResult.parseFrom.
        fun scan(answer: (Intent) -> Pair<Int, Intent?>): ScanResult {
            val reply = messenger.deliver(plugin, MethodCall("scan", null))
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(BarcodeScannerActivity::class.java.name, started.intent.component!!.className)
            assertFalse(reply.isReplied)
            val (code, data) = answer(started.intent)
            shadowOf(main).receiveResult(started.intent, code, data)
            return ScanResult.parseFrom(reply.result as ByteArray)
        }
        // A real decode through scanFrame comes back as a Barcode result carrying the encoded
        // text.
        val read = scan { scanFrame(it, "plug-in text").let { r -> r.resultCode to r.resultIntent } }
        assertEquals(ResultType.Barcode to "plug-in text", read.type to read.rawContent)
        assertEquals(ResultType.Cancelled, scan { scanFrame(it, null).let { r -> r.resultCode to r.resultIntent } }.type)
        // A RESULT_FIRST_USER result with an "error_code" extra comes back as an Error whose
        // rawContent is that code.
        val error = scan { Activity.RESULT_FIRST_USER to Intent().putExtra("error_code", "camera_unavailable") }
        assertEquals(ResultType.Error to "camera_unavailable", error.type to error.rawContent)

        // Once the engine is destroyed, scan answers not-implemented and the event channel no
        // longer accepts a listener.
        FlutterEngineCache.getInstance().get("io.flutter")!!.destroy()
        assertTrue(messenger.deliver(plugin, MethodCall("scan", null)).isNotImplemented)
        assertNull(messenger.listen("$plugin/events", null))
    }
}
