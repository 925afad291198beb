/*
 * Owns a MediaCodec together with the thread that receives its callbacks and the enqueuer for its
 * input. configure brings these up in a fixed order: callback thread, callback registration on
 * that thread's looper, codec configuration, enqueuer, then codec start. release takes them down
 * again, codec first. An adapter is meant for one configure and one release.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodec.CodecException;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

/**
 * A codec run in asynchronous mode: its callbacks arrive on a thread of the adapter's own.
 */
public final class AsyncCodecAdapter {
   public final MediaCodec codec;
   public final HandlerThread callbackThread;
   public final BufferEnqueuer enqueuer;

   public AsyncCodecAdapter(MediaCodec codec, HandlerThread callbackThread, BufferEnqueuer enqueuer) {
      this.codec = codec;
      this.callbackThread = callbackThread;
      this.enqueuer = enqueuer;
   }

   // The callback must be set before configure for the codec to run asynchronously.
   public static void configure(AsyncCodecAdapter adapter, MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
      // The thread must be running before getLooper is called, because getLooper returns null for
      // a thread that was never started.
      adapter.callbackThread.start();
      adapter.codec.setCallback(new MediaCodec.Callback() {
         // Buffers are taken and handed back by the player that drives this adapter.
         @Override
         public void onInputBufferAvailable(MediaCodec codec, int index) {
         }

         @Override
         public void onOutputBufferAvailable(MediaCodec codec, int index, BufferInfo info) {
         }

         @Override
         public void onError(MediaCodec codec, CodecException e) {
         }

         @Override
         public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
         }
      }, new Handler(adapter.callbackThread.getLooper()));
      // Runs after setCallback, so every callback from this codec is posted to the callback
      // thread's handler.
      adapter.codec.configure(format, surface, crypto, flags);
      // The enqueuer is started between configure and codec start, which matches BufferEnqueuer's
      // rule that it starts once the codec is configured.
      adapter.enqueuer.start();
      adapter.codec.start();
   }

   /**
    * The callback thread is quit here, and a HandlerThread cannot be restarted, so the adapter
    * cannot be configured again after release.
    */
   public void release() {
      this.codec.release();
      this.callbackThread.quit();
      this.enqueuer.shutdown();
   }
}
