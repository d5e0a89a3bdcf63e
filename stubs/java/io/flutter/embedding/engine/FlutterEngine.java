// Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine), not the real thing:
// no Dart VM and no rendering. It holds the messenger that plays the Dart side, the navigation
// channel and the plug-ins, which it registers at construction through the app's
// io.flutter.plugins.GeneratedPluginRegistrant, found by reflection as Flutter does.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final NavigationChannel navigationChannel;
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        BinaryMessenger messenger = new BinaryMessenger();
        dartExecutor = new DartExecutor(messenger);
        navigationChannel = new NavigationChannel(dartExecutor);
        plugins = new PluginRegistry(context.getApplicationContext(), messenger);
        registerPlugins();
    }

    private void registerPlugins() {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant.registerWith failed", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plug-in from the engine. */
    public void destroy() {
        plugins.removeAll();
    }
}
