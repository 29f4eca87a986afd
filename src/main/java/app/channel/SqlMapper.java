package app.channel;

import java.util.HashMap;
import java.util.Map;

import app.sql.SqlCommand;

/**
 * Converts a call's SQL command into a map holding its "sql" text and "arguments", and returns
 * null when the call carries no command.
 */
public class SqlMapper {
    public static Map<String, Object> toSqlMap(MethodCall call) {
        final Map<String, Object> map;
        SqlCommand sql = call.getSqlStatement();
        if (sql != null) {
            map = new HashMap<>();
            map.put("sql", sql.getSql());
            map.put("arguments", sql.getArguments());
        } else {
            map = null;
        }
        return map;
    }
}
