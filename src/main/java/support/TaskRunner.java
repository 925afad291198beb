/*
 * Wraps the given executor in a SerialRunner, so queued work runs strictly one task at a time.
 */
package support;

import java.util.concurrent.Executor;

import room.SerialRunner;

public final class TaskRunner {
   public final SerialRunner serialExecutor;

   public TaskRunner(Executor executor) {
      this.serialExecutor = new SerialRunner(executor);
   }
}
