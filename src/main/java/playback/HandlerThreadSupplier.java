/*
 * Makes unstarted HandlerThreads named by purpose and track type.
 */
package playback;

import android.os.HandlerThread;

/**
 * A new thread per codec: kind 2 for the codec's callbacks, kind 3 for queueing its input. The
 * codec adapter starts it.
 */
public final class HandlerThreadSupplier {
   public final int trackType;
   public final int kind;

   public HandlerThreadSupplier(int trackType, int kind) {
      this.trackType = trackType;
      this.kind = kind;
   }

   public HandlerThread get() {
      // Any kind other than 2 gets the queueing name; for example, kind 2 and track 1 give
      // "CodecCallback:1".
      return new HandlerThread((this.kind == 2 ? "CodecCallback:" : "CodecQueueing:") + this.trackType);
   }
}
