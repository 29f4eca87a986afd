/*
 * Serves a method call whose arguments come from a plain map, with the method name stored under
 * the "method" key. Its outcome is recorded in a ResultHolder instead of being sent at once. After
 * the call has run, the caller turns the recorded outcome into a {"result": value} map or an
 * {"error": {code, message, data}} map. One of these is appended to a list unless noResult is set,
 * or sendError passes the error on to a channel callback.
 */
package app.channel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.messaging.MethodChannel;

public class MapMethodCall extends ForwardingResult {
    final Map<String, Object> arguments;
    final ResultHolder reply = new ResultHolder();
    /**
     * When true, collectSuccess and collectError add nothing to the list.
     */
    final boolean noResult;

    public MapMethodCall(Map<String, Object> arguments, boolean noResult) {
        this.arguments = arguments;
        this.noResult = noResult;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getArgument(String key) {
        return (T) arguments.get(key);
    }

    @Override
    public boolean hasArgument(String key) {
        return arguments.containsKey(key);
    }

    @Override
    public String getMethod() {
        return (String) arguments.get("method");
    }

    @Override
    public boolean getNoResult() {
        return noResult;
    }

    @Override
    public Result delegate() {
        return reply;
    }

    /**
     * Each outcome is stored in its own fields, so a later call overwrites only those fields.
     * Fields not yet set stay null and appear as null values in the maps built from them.
     */
    public class ResultHolder implements Result {
        Object value;

        String errorCode;
        String errorMessage;
        Object errorDetails;

        @Override
        public void success(Object result) {
            this.value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }
    }

    public Map<String, Object> errorMap() {
        Map<String, Object> errorMap = new HashMap<>();
        Map<String, Object> errorDetail = new HashMap<>();
        errorDetail.put("code", reply.errorCode);
        errorDetail.put("message", reply.errorMessage);
        errorDetail.put("data", reply.errorDetails);
        errorMap.put("error", errorDetail);
        return errorMap;
    }

    public Map<String, Object> successMap() {
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("result", reply.value);
        return successMap;
    }

    /**
     * Sends only the recorded error fields, even if a success value was also recorded.
     */
    public void sendError(MethodChannel.ResultCallback result) {
        result.error(reply.errorCode, reply.errorMessage, reply.errorDetails);
    }

    // 把最终结果放到数组
    public void collectError(List<Map<String, Object>> list) {
        if (!getNoResult()) {
            list.add(this.errorMap());
        }
    }

    // 把最终结果放到数组
    public void collectSuccess(List<Map<String, Object>> list) {
        if (!getNoResult()) {
            list.add(this.successMap());
        }
    }
}
