// Stand-in for the Flutter engine's NavigationChannel (io.flutter.embedding.engine.systemchannels),
// not the real thing: the route calls go to Dart on "flutter/navigation" through the stand-in
// BinaryMessenger.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    private final MethodChannel channel;

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor.getBinaryMessenger(), "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    public void popRoute() {
        channel.invokeMethod("popRoute", null);
    }
}
