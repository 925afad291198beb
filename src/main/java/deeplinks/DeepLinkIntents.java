/*
 * Builds the PendingIntent that opens MainActivity on a deep link uri.
 */
package deeplinks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.melridor.taraneem.MainActivity;

public final class DeepLinkIntents {
   /**
    * Opens MainActivity on the uri. Intents that differ only in their uri stay distinct
    * PendingIntents, so one request code serves every link.
    */
   public static PendingIntent forUri(Context context, Uri uri) {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, MainActivity.class);
      // FLAG_IMMUTABLE stops the receiver from filling in the intent, and the platform requires a
      // mutability flag when targeting API 31 or later.
      return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
   }
}
