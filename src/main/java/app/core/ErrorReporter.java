/*
 * Lazily created singleton that hands each reported throwable to one optional listener; with no
 * listener set, reports are silently dropped.
 */
package app.core;

public class ErrorReporter {

    private static final TagLogger logger = TagLogger.forClass(ErrorReporter.class);

    private static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        if(instance == null){
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter();
                }
            }
        }
        return instance;
    }

    private ErrorListener listener;

    /**
     * Replaces any previous listener, since only one is kept; passing null turns forwarding off.
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void report(Throwable e) {
        if(listener != null) {
            listener.onError(e);
        }
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

}
