// Stand-in for the Flutter embedding's FlutterLoader (io.flutter is not served by any registry).
package io.flutter.embedding.engine.loader;

import java.util.concurrent.ExecutorService;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * The engine's loader, built from its native interface and an executor. There is no native engine
 * here, so it has nothing to load.
 */
public class FlutterLoader {

    /**
     * Drops both arguments, where Flutter's loader stores them.
     */
    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executorService) {
    }
}
