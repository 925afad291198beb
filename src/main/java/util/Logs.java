/*
 * Logs a warning under the tag with android.util.Log.
 */
package util;

import android.util.Log;

public final class Logs {
   public static void warn(String tag, String message) {
      Log.w(tag, message);
   }
}
