/*
 * Builds one RemoteViews from a map of sizes to layouts. The unchecked cast expects SizeF keys,
 * and this constructor exists only from API 31.
 */
package widgets;

import android.util.SizeF;
import android.widget.RemoteViews;

import java.util.Map;

public final class SizedViews {
   /**
    * The launcher shows the layout whose size fits the widget best (API 31+).
    */
   public static RemoteViews fromSizeMap(Map sizedViews) {
      return new RemoteViews((Map<SizeF, RemoteViews>) sizedViews);
   }
}
