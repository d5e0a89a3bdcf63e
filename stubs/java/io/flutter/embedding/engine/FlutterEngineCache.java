// Stand-in for the Flutter embedding's FlutterEngineCache (io.flutter.embedding.engine), not the
// real thing: engines kept by id for the process.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static FlutterEngineCache instance;

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    /** Forgets every engine (tests start from an empty cache with it). */
    public void clear() {
        engines.clear();
    }
}
