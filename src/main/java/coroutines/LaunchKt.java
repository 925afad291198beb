/*
 * Whether a block runs later or at once depends entirely on the scope's executor; an executor such
 * as Runnable::run finishes the block before launch returns.
 */
package coroutines;

import context.TaskScope;

public final class LaunchKt {
   // The context, start and flags arguments select nothing here: every block runs on the scope's executor.
   public static void launch(TaskScope scope, Object context, Object start, Runnable block, int flags) {
      scope.executor.execute(block);
   }
}
