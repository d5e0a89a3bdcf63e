/*
 * Ties the barcode scanner to the Flutter plugin lifecycle. Attaching to the engine creates the
 * BarcodeScanner and a ChannelHandler that listens on the binary messenger. Attaching to an
 * activity registers the scanner for activity and permission results and gives it the activity.
 * The activity callbacks return early while channelHandler is null, which is the case before
 * onAttachedToEngine and after onDetachedFromEngine.
 */
package de.solnetec.barcode_scan

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class BarcodeScanPlugin : FlutterPlugin, ActivityAware {
    private var channelHandler: ChannelHandler? = null

    private var scanner: BarcodeScanner? = null


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // A non-null channelHandler means onAttachedToEngine has run, so scanner is set.
        if (channelHandler == null) return
        binding.addActivityResultListener(scanner!!)
        binding.addRequestPermissionsResultListener(scanner!!)
        scanner!!.setActivity(binding.activity)
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        scanner = BarcodeScanner(flutterPluginBinding.applicationContext)
        channelHandler = ChannelHandler(scanner!!)
        channelHandler!!.startListening(flutterPluginBinding.binaryMessenger)

    }

    override fun onDetachedFromActivity() {
        if (channelHandler == null) return
        scanner!!.setActivity(null)
    }

    /**
     * Detaching for a configuration change takes the same path as a normal detach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // If the plugin was never attached or is already detached, nothing happens. Otherwise the
        // handler stops listening and both references are cleared.
        val handler = channelHandler ?: return
        handler.stopListening()
        channelHandler = null
        scanner = null
    }

    /**
     * Reattaching after a configuration change registers the listeners and the activity again,
     * exactly as a first attach does.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.onAttachedToActivity(binding)
    }
}
