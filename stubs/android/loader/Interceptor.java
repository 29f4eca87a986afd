// Stand-in for the Flutter embedding's FlutterLoader, under the name the code uses (io.flutter is not served by any registry).
package loader;

import java.util.concurrent.ExecutorService;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * Loads the engine's assets through its native interface on the given executor.
 */
public class Interceptor {
    private final FlutterJNI flutterJNI;
    private final ExecutorService executorService;

    public Interceptor(FlutterJNI flutterJNI, ExecutorService executorService) {
        this.flutterJNI = flutterJNI;
        this.executorService = executorService;
    }
}
