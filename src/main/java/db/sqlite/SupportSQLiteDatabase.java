package db.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * Interface for database access.
 * <p>
 * Queries are run through {@link SQLiteQuery} objects or raw SQL strings.
 */
public interface SupportSQLiteDatabase extends Closeable {

    /**
     * Compiles a SQL statement into a statement object.
     *
     * @param sql The statement to compile.
     *
     * @return The compiled statement object.
     *
     * @see SQLiteStatement
     */
    SQLiteStatement compileStatement(String sql);

    /**
     * Begins a transaction.
     */

    void beginTransaction();

    /**
     * Ends a transaction.
     */

    void endTransaction();

    /**
     * Marks the current transaction as successful.
     */

    void setTransactionSuccessful();

    /**
     * Executes a single SQL statement.
     *
     * @param sql The SQL statement to execute.
     *
     * @throws SQLException if the SQL string is invalid.
     */
    void execSQL(String sql) throws SQLException;

    /**
     * Executes a single SQL statement with the given bind arguments.
     *
     * @param sql      the SQL statement to be executed.
     * @param bindArgs the bind arguments.
     * @throws SQLException If the SQL string is invalid for
     *                      some reason
     */
    void execSQLWithArgs(String sql, Object[] bindArgs) throws SQLException;

    /**
     * Query the given SQLiteQuery.
     *
     * @param query The query containing the query and its arguments.
     *
     * @return A cursor over the result of the query.
     */
    Cursor query(SQLiteQuery query);

    /**
     * Run the query on the underlying database.
     * <p>
     * In addition to the query and its bind arguments, you can also pass a cancellation signal that
     * will trigger cancellation on the produced query.
     *
     * @return A cursor over the result of the query.
     */
    Cursor queryWithCancel(SQLiteQuery query, CancellationSignal cancellationSignal);

    /**
     * Runs the given raw SQL query.
     *
     * @param sql The SQL query to execute
     *
     * @return A cursor over the result set
     */
    Cursor rawQuery(String sql);

    /**
     * Returns true if the database is open.
     *
     * @return True if the database is open.
     */
    boolean isOpen();

    /**
     * Returns the path to the database file.
     *
     * @return The path to the database file.
     */
    String getPath();

    /**
     * @return a list of attached databases if exist.
     */
    List<Pair<String, String>> getAttachedDbs();

    /**
     * Tells whether a beginTransaction is still waiting for its endTransaction. Call it before
     * starting a new transaction or ending one. Work is kept only if setTransactionSuccessful ran
     * before endTransaction.
     */
    boolean inTransaction();

}
