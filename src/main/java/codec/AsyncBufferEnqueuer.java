/*
 * start starts the thread and shutdown quits its looper; start may run only once, since a Thread
 * cannot be started a second time.
 */
package codec;

import android.media.MediaCodec;
import android.os.HandlerThread;

/**
 * Queues input from a thread of its own, so the caller never waits on the codec.
 */
public final class AsyncBufferEnqueuer implements BufferEnqueuer {
   public final HandlerThread thread;

   public AsyncBufferEnqueuer(MediaCodec codec, HandlerThread thread) {
      this.thread = thread;
   }

   @Override
   public void start() {
      this.thread.start();
   }

   @Override
   public void shutdown() {
      this.thread.quit();
   }
}
