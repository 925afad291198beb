/*
 * AsyncCodecAdapter calls start in configure and shutdown in release.
 */
package codec;

/**
 * Queues a codec's input buffers; started once the codec is configured, shut down on release.
 */
public interface BufferEnqueuer {
   void start();

   void shutdown();
}
