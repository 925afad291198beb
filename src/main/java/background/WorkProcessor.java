/*
 * Starts and stops work identified by a StartToken; stopWork takes an integer reason.
 */
package background;

import extras.WorkExtras;

public interface WorkProcessor {
   void startWork(StartToken token, WorkExtras extras);

   void stopWork(StartToken token, int reason);
}
