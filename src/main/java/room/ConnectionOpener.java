/*
 * A Callable that opens one database file through the driver in its holder, so the open can be
 * handed to anything that runs Callables.
 */
package room;

import app.core.ResourceHolder;

import java.util.concurrent.Callable;

import sqlite.DatabaseDriver;

public final class ConnectionOpener implements Callable<Object> {
   public final ResourceHolder holder;
   public final String fileName;

   public ConnectionOpener(DatabaseConfig config, ResourceHolder holder, String fileName, int kind) {
      this.holder = holder;
      this.fileName = fileName;
   }

   // The holder's primary is the driver it wraps, which does the actual open.
   @Override
   public Object call() {
      return ((DatabaseDriver) this.holder.primary).openDatabase(this.fileName);
   }
}
