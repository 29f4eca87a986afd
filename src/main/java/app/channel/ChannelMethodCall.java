/*
 * Adapts a messaging-layer MethodCall and its ResultCallback to this package's MethodCall
 * contract. Argument lookups and the method name are read straight from the wrapped call. Success
 * and error reach the callback through ForwardingResult, which hands them to the ResultAdapter
 * returned by delegate().
 */
package app.channel;

import app.messaging.MethodCall;
import app.messaging.MethodChannel;

public class ChannelMethodCall extends ForwardingResult {
    final MethodCall call;
    public final ResultAdapter result;

    public ChannelMethodCall(MethodCall call, MethodChannel.ResultCallback result) {
        this.call = call;
        this.result = new ResultAdapter(result);
    }

    @Override
    public <T> T getArgument(String key) {
        return call.getArgument(key);
    }

    @Override
    public boolean hasArgument(String key) {
        return call.hasArgument(key);
    }

    @Override
    public String getMethod() {
        return call.method;
    }

    @Override
    public Result delegate() {
        return result;
    }

    /**
     * Passes each outcome unchanged to the callback given at construction.
     */
    class ResultAdapter implements Result {
        final MethodChannel.ResultCallback target;

        ResultAdapter(MethodChannel.ResultCallback target) {
            this.target = target;
        }

        @Override
        public void success(Object value) {
            target.success(value);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            target.error(errorCode, errorMessage, errorDetails);
        }

    }
}
