/*
 * Implements BufferEnqueuer with empty start and shutdown, so AsyncCodecAdapter's configure and
 * release can call them without effect.
 */
package adapters;

import android.media.MediaCodec;

import codec.BufferEnqueuer;

/**
 * Queues input on the caller's thread, so it has no thread to start or stop.
 */
public final class DirectBufferEnqueuer implements BufferEnqueuer {
   public DirectBufferEnqueuer(int kind, MediaCodec codec) {
   }

   @Override
   public void start() {
   }

   @Override
   public void shutdown() {
   }
}
