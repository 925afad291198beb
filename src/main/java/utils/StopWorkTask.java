/*
 * Defers a stopWork call, so it can be queued behind startWork on a serial executor; in the test
 * it runs only after the start task has finished.
 */
package utils;

import background.StartToken;
import background.WorkProcessor;

public final class StopWorkTask implements Runnable {
   public final WorkProcessor processor;
   public final StartToken token;
   public final int reason;

   public StopWorkTask(WorkProcessor processor, StartToken token, boolean stopInForeground, int reason) {
      this.processor = processor;
      this.token = token;
      this.reason = reason;
   }

   @Override
   public void run() {
      this.processor.stopWork(this.token, this.reason);
   }
}
