// Stand-in for the Flutter embedding's FlutterJNI, the engine's native interface (io.flutter is not served by any registry).
package io.flutter.embedding.engine;

/**
 * The engine's native interface. There is no native engine here: an instance only stands for one.
 */
public class FlutterJNI {

    /**
     * Makes FlutterJNI instances.
     */
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
