package app.channel;

import app.sql.SqlCommand;

/**
 * Describes an incoming database call: its arguments, method name, SQL command, transaction
 * settings and flags, plus the Result used to answer it.
 */
public interface MethodCall extends Result {
    @SuppressWarnings("TypeParameterUnusedInFormals")
    <T> T getArgument(String key);

    boolean isLenient();

    boolean hasArgument(String key);

    Boolean getInTransaction();

    SqlCommand getSqlStatement();

    String getMethod();

    boolean getNoResult();

    Integer getTransactionId();
}
