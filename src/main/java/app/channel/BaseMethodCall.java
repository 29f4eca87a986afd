package app.channel;

import java.util.List;

import app.sql.SqlCommand;

/**
 * Reads the common operation arguments ("sql", "arguments", "noResult", "continueOnError",
 * "inTransaction", "transactionId") through {@link #getArgument(String)}.
 */
public abstract class BaseMethodCall implements MethodCall {

    @Override
    public boolean isLenient() {
        return Boolean.TRUE.equals(getArgument("continueOnError"));
    }

    /**
     * The "inTransaction" argument when it is a Boolean, else null.
     */
    @Override
    public Boolean getFlag() {
        Object value = getArgument("inTransaction");
        return value instanceof Boolean ? (Boolean) value : null;
    }

    @Override
    public SqlCommand getSqlStatement() {
        String sql = getArgument("sql");
        List<Object> arguments = getArgument("arguments");
        return new SqlCommand(sql, arguments);
    }

    @Override
    public boolean isCompleted() {
        return Boolean.TRUE.equals(getArgument("noResult"));
    }

    @Override
    public Integer getIntArgument() {
        return getArgument("transactionId");
    }
}
