/*
 * getSql gives the statement text, whose placeholders bind then fills in on the program.
 */
package db.sqlite;

/**
 * A query whose SQL text and arguments are bound into a program separately.
 */
public interface SQLiteQuery {

    String getSql();

    void bind(SQLiteProgram statement);
}
