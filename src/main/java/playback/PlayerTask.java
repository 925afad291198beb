/*
 * Runs a deferred startWork call, so starting work can be queued on an executor such as a
 * SerialRunner.
 */
package playback;

import app.core.ResourceHolder;

import background.StartToken;
import background.WorkProcessor;

import extras.WorkExtras;

/**
 * Kind 4 starts the token's work with the work processor held by a kind 5 holder.
 */
public final class PlayerTask implements Runnable {
   public final ResourceHolder holder;
   public final StartToken token;
   public final WorkExtras extras;

   public PlayerTask(ResourceHolder holder, StartToken token, WorkExtras extras, int kind) {
      this.holder = holder;
      this.token = token;
      this.extras = extras;
   }

   /**
    * The processor is read from the holder when the task runs, not when it is built, so the
    * holder's primary must be a WorkProcessor by then.
    */
   @Override
   public void run() {
      ((WorkProcessor) this.holder.primary).startWork(this.token, this.extras);
   }
}
