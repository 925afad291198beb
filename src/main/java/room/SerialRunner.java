/*
 * Wraps any executor without changing which threads run the tasks.
 */
package room;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time, in the order given, on an executor that may itself run them in
 * parallel: the next task is handed on only when the one before has finished.
 */
public final class SerialRunner implements Executor {
   private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
   private final Executor executor;
   /**
    * The wrapped task now on the executor, or null when the runner is idle; this object's monitor
    * guards it.
    */
   private Runnable active;

   public SerialRunner(Executor executor) {
      this.executor = executor;
   }

   @Override
   public synchronized void execute(Runnable task) {
      // Each task is wrapped so that it passes on the next one even when it throws; without the
      // finally, one failing task would stall the queue.
      this.tasks.add(() -> {
         try {
            task.run();
         } finally {
            scheduleNext();
         }
      });
      // Only an idle runner starts a task here; a busy one leaves the new task for the running
      // task's wrapper to hand on.
      if (this.active == null) {
         scheduleNext();
      }
   }

   private synchronized void scheduleNext() {
      this.active = this.tasks.poll();
      if (this.active != null) {
         this.executor.execute(this.active);
      }
   }
}
