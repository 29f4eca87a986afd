/*
 * Gives MethodCall implementations typed readers of the common SQL call arguments, all built on
 * the getArgument lookup. getSqlStatement packs "sql" and "arguments" into a SqlCommand. The
 * boolean flag readers turn a missing or non-Boolean value into false.
 */
package app.channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sql.SqlCommand;

/**
 * Reads the common operation arguments ("sql", "arguments", "noResult", "continueOnError",
 * "inTransaction", "transactionId") through {@link #getArgument(String)}.
 */
public abstract class BaseMethodCall implements MethodCall {

    @Override
    public boolean isLenient() {
        // Only a Boolean true counts; a missing value, false or any other type gives false.
        return Boolean.TRUE.equals(getArgument("continueOnError"));
    }

    /**
     * The "inTransaction" argument when it is a Boolean, else null.
     */
    @Override
    public Boolean getInTransaction() {
        Object value = getArgument("inTransaction");
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * The "arguments" argument is a List, or a JSONArray (a JSON-decoded call) read as the list of
     * its values, JSON null as null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SqlCommand getSqlStatement() {
        String sql = getArgument("sql");
        Object value = getArgument("arguments");
        List<Object> arguments;
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            arguments = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // JSONObject.NULL becomes Java null, so the list holds plain Java values. For
                // example, [1, null, "a"] becomes a list of 1, null and "a".
                arguments.add(array.opt(i) == JSONObject.NULL ? null : array.opt(i));
            }
        } else {
            // Any other value is cast unchecked, and a missing "arguments" gives a null list.
            arguments = (List<Object>) value;
        }
        return new SqlCommand(sql, arguments);
    }

    @Override
    public boolean getNoResult() {
        return Boolean.TRUE.equals(getArgument("noResult"));
    }

    @Override
    public Integer getTransactionId() {
        // Whatever is stored under "transactionId", or null when it is absent.
        return getArgument("transactionId");
    }
}
