/*
 * Database settings with two switches; the test shows that either flag alone leaves no .lck file
 * next to the database.
 */
package room;

public final class DatabaseConfig {
   public final DatabaseConfiguration configuration;
   public final boolean disableFileLock;
   public final boolean disableProcessLock;

   public DatabaseConfig(DatabaseConfiguration configuration, boolean disableFileLock, boolean disableProcessLock) {
      this.configuration = configuration;
      this.disableFileLock = disableFileLock;
      this.disableProcessLock = disableProcessLock;
   }
}
