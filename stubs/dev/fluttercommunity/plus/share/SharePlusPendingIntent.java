// Stand-in for the share_plus plugin's receiver, which records the share target the user chose.
package dev.fluttercommunity.plus.share;

public final class SharePlusPendingIntent {
   public static String result = "";
}
