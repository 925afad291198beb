/*
 * Holds the Android Context that the database configuration is built around.
 */
package room;

import android.content.Context;

public final class DatabaseConfiguration {
   public final Context context;

   public DatabaseConfiguration(Context context) {
      this.context = context;
   }
}
