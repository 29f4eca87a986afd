package db.sqlite;

/**
 * SQLiteQuery implementation that simply wraps a query String and list of arguments.
 * <p>
 * This class always directly uses the {@code bindArgs} array instead of copying.
 */
public final class SimpleSQLiteQuery implements SQLiteQuery {
    private final String sql;
    private final Object[] bindArgs;

    /**
     * Constructs a new simple query with the given sql and no bind arguments.
     *
     * @param query The SQL query. This is not checked for correctness.
     */
    public SimpleSQLiteQuery(String query) {
        // A null argument array makes bind do nothing.
        this(query, null);
    }

    /**
     * Constructs a new simple query with the given sql and list of bind arguments.
     *
     * @param query    The SQL query. This is not checked for correctness.
     * @param bindArgs The list of bind arguments
     */
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bind(SQLiteProgram statement) {
        bindArguments(statement, bindArgs);
    }

    /**
     * Float is widened to double, so 0.1f binds as 0.10000000149011612. Integer, Short and Byte
     * are widened to long.
     */
    private static void bindArgument(SQLiteProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as integers (1 or 0).
            program.bindLong(index, (Boolean) arg ? 1 : 0);
        } else {
            // Any other type, such as Character, stops binding with an exception; earlier
            // arguments stay bound.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                + " Supported types: null, byte[], float, double, long, int, short, byte,"
                + " string");
        }
    }

    /**
     * Bind the given arguments in a program.
     *
     * @param program  The sql program.
     * @param bindArgs The bind arguments.
     */
    public static void bindArguments(SQLiteProgram program, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        // SQLite parameters are 1-based, so array element 0 binds at index 1. A null element binds
        // SQL NULL.
        int size = bindArgs.length;
        for (int i = 0; i < size; i++) {
            final Object arg = bindArgs[i];
            bindArgument(program, i + 1, arg);
        }
    }
}
