/*
 * Stores each provider's times as a JSON array in private shared preferences, under a key built
 * from the provider class name, and sets one RTC alarm per time. Cancelling reads that array back
 * and rebuilds each alarm's PendingIntent from its time, so saveUpdates has to record the same
 * times that scheduleUpdates set, or some alarms cannot be found again.
 */
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Widget refreshes at given wall-clock times, kept per provider class so they can be set again
 * when the provider is enabled and cancelled later.
 */
public final class UpdateScheduler {
   public static void saveUpdates(Context context, String provider, List times) {
      // The whole list replaces any earlier times for this provider; apply writes to disk
      // asynchronously.
      preferences(context).edit().putString("scheduledUpdates." + provider, new JSONArray(times).toString()).apply();
   }

   public static void scheduleUpdates(Context context, String provider, List times) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      for (Object time : times) {
         // Each time must be a Number of epoch milliseconds, as RTC alarms expect; any other value
         // throws ClassCastException.
         long at = ((Number) time).longValue();
         // RTC does not wake the device, so an alarm that comes due during sleep fires when the
         // device next wakes.
         alarmManager.set(AlarmManager.RTC, at, updateIntent(context, provider, at));
      }
   }

   public static void cancelUpdates(Context context, String provider) {
      String key = "scheduledUpdates." + provider;
      String stored = preferences(context).getString(key, null);
      if (stored != null) {
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         try {
            JSONArray times = new JSONArray(stored);
            for (int index = 0; index < times.length(); index++) {
               alarmManager.cancel(updateIntent(context, provider, times.getLong(index)));
            }
         } catch (JSONException unused) {
            // An unreadable value has no alarms to cancel; the key is still removed.
         }
      }
      // The key is removed even when nothing was stored under it.
      preferences(context).edit().remove(key).apply();
   }

   private static SharedPreferences preferences(Context context) {
      return context.getSharedPreferences("InternalHomeWidgetPreferences", Context.MODE_PRIVATE);
   }

   // The request code comes from the time, so each time gets its own alarm and cancel finds it again.
   private static PendingIntent updateIntent(Context context, String provider, long time) {
      ComponentName component = new ComponentName(context.getPackageName(), provider);
      Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component);
      // The widget ids are looked up each time the intent is built; PendingIntent matching ignores
      // extras, so cancel still matches if the ids have changed.
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(component));
      // Long.hashCode folds the 64-bit time into an int as (int)(time ^ (time >>> 32)).
      return PendingIntent.getBroadcast(context, Long.hashCode(time),
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
   }
}
