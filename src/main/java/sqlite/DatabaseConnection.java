/*
 * An open database connection; the driver returns one for each openDatabase call.
 */
package sqlite;

public interface DatabaseConnection {
}
