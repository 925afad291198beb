/*
 * Opens a database by file name or path and returns its connection.
 */
package sqlite;

public interface DatabaseDriver {
   DatabaseConnection openDatabase(String fileName);
}
