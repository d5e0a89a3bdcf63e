// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart), not the real
// thing: no Dart code runs here; the stand-in BinaryMessenger plays the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    public static class DartEntrypoint {
        /** main() of the app's bundle. */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private final BinaryMessenger binaryMessenger;

    public DartExecutor(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
