/*
 * Declares the key-value storage calls a bridge caller can make, with bulk reads and removals
 * filtered by key prefix and allow-list, and turns any thrown error into a three-item list for the
 * reply.
 */
package app.bridge;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageBridge {

    public interface StorageApi {

        Map<String, Object> getAll(String prefixKey, List<String> allowList);

        /**
         * @param value String
         */
        Boolean setString(String key, String value);

        Boolean setDouble(String key, Double value);

        Boolean setLong(String key, Long value);

        Boolean setBool(String key, Boolean value);

        /**
         * @param value List<String>
         */
        Boolean setStringList(String key, List<String> value);

        Boolean remove(String key);

        Boolean removeAll(String prefixKey, List<String> allowList);
    }

    /**
     * Always fills three slots. For a BridgeException these are its code, message and details. For
     * any other error they are its toString text, its simple class name, and its cause followed by
     * the full stack trace.
     */
    protected static ArrayList<Object> toErrorList(Throwable error) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (error instanceof BridgeException) {
            BridgeException bridgeException = (BridgeException) error;
            errorList.add(bridgeException.code);
            errorList.add(bridgeException.getMessage());
            errorList.add(bridgeException.details);
        } else {
            errorList.add(error.toString());
            errorList.add(error.getClass().getSimpleName());
            errorList.add("Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
        }
        return errorList;
    }

    /**
     * Carries a caller-set code and details alongside the message, so toErrorList can report them.
     */
    public static class BridgeException extends RuntimeException {
        public String code;
        public Object details;
    }
}
