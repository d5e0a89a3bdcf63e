/*
 * Connects the plug-in to Dart over two channels on one messenger. Method calls go to
 * BarcodeScanner, and the EventChannel's current sink is kept so a permission request can be
 * answered on it later. startListening must run before calls can arrive, and stopListening removes
 * both handlers and drops the sink.
 */
package de.solnetec.barcode_scan

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The plug-in's channels: "scan" and "requestCameraPermission" on the MethodChannel; the answer to
 * the permission request on the EventChannel.
 */
class ChannelHandler(private val barcodeScanner: BarcodeScanner) :
    MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private var methodChannel: MethodChannel? = null

    private var eventChannel: EventChannel? = null

    /**
     * Set by onListen and cleared by onCancel or stopListening. It is read at the moment of each
     * permission request, so a listen that starts later does not reach a request already made, and
     * a request made before Dart listens gets null.
     */
    private var eventSink: EventChannel.EventSink? = null

    fun startListening(messenger: BinaryMessenger) {
        methodChannel = MethodChannel(messenger, "de.solnetec.barcode_scan").apply {
            setMethodCallHandler(this@ChannelHandler)
        }
        eventChannel = EventChannel(messenger, "de.solnetec.barcode_scan/events").apply {
            setStreamHandler(this@ChannelHandler)
        }
    }

    fun stopListening() {
        // Removing the handlers before dropping the references stops the messenger from delivering
        // further calls to this instance.
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        eventChannel?.setStreamHandler(null)
        eventChannel = null
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "scan" -> barcodeScanner.scan(result)
            // The grant or denial comes later, on the EventChannel; the reply says whether asked.
            "requestCameraPermission" -> result.success(barcodeScanner.requestCameraPermission(eventSink))
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
