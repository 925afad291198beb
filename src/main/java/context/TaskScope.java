/*
 * Holds the executor on which LaunchKt.launch runs every block.
 */
package context;

import java.util.concurrent.Executor;

public final class TaskScope {
   public final Executor executor;

   public TaskScope(Executor executor) {
      this.executor = executor;
   }
}
