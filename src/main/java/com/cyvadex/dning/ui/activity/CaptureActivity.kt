package com.cyvadex.dning.ui.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cyvadex.dning.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.IOException

/**
 * The scanner screen: shows the camera's preview and decodes its frames (NV21) with ZXing, one frame
 * at a time, until one holds a code; then hands the text to onDecoded, which returns result code 2
 * with the text as extra "value". A camera that can't be opened ends the screen with
 * RESULT_FIRST_USER and extra "error_code".
 */
@Suppress("DEPRECATION")
open class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The open camera, from onResume to onPause. */
    var camera: Camera? = null
        private set

    private val reader = MultiFormatReader()

    private var surfaceHolder: SurfaceHolder? = null

    private var previewWidth = 0

    private var previewHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_activity_capture)
        findViewById<SurfaceView>(R.id.sv_preview).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // Camera.open gives null without a back camera and throws when the camera can't be had.
        val opened = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (opened == null) {
            finishWithCameraError()
            return
        }
        camera = opened
        val size = opened.parameters.previewSize
        previewWidth = size.width
        previewHeight = size.height
        if (surfaceHolder != null) {
            startPreview()
        }
    }

    override fun onPause() {
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceHolder = holder
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        camera?.stopPreview()
    }

    private fun startPreview() {
        val camera = camera ?: return
        camera.stopPreview()
        try {
            camera.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
            finishWithCameraError()
            return
        }
        camera.startPreview()
        // stopPreview drops a frame request, so the first one is asked for once the preview runs.
        camera.setOneShotPreviewCallback(this)
    }

    private fun finishWithCameraError() {
        setResult(RESULT_FIRST_USER, Intent().putExtra("error_code", "camera_unavailable"))
        finish()
    }

    /**
     * One frame at a time: a frame without a code asks for the next one.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val text = decode(data)
        if (text == null) {
            camera.setOneShotPreviewCallback(this)
            return
        }
        onDecoded(text)
    }

    /**
     * The text of the code an NV21 frame of the preview size holds, or null.
     */
    fun decode(data: ByteArray): String? {
        val source = PlanarYUVLuminanceSource(
            data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false
        )
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    /**
     * Hands the decoded text back to the screen that started this one.
     */
    protected open fun onDecoded(text: String) {
        setResult(2, Intent().putExtra("value", text))
        finish()
    }
}
