/*
 * Classifies mime types; a null mime type is never video.
 */
package common;

public final class MediaFormats {
   // True when the mime type's top-level type is video, as in "video/avc".
   public static boolean isVideo(String mimeType) {
      return mimeType != null && mimeType.startsWith("video/");
   }
}
