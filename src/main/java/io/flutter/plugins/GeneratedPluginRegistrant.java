package io.flutter.plugins;

import de.solnetec.barcode_scan.BarcodeScanPlugin;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's list of plug-ins. A FlutterEngine calls registerWith when it is made.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new BarcodeScanPlugin());
    }
}
