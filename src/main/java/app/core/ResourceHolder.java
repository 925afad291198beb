/*
 * Bundles many unrelated roles into one class: an integer kind and two untyped slots, primary and
 * secondary, are filled by a constructor for one role, and each method casts the slots to the
 * types that role needs. The roles shown include opening a database under a thread lock and an
 * optional file lock, forwarding key events over a message channel, building codec adapters, a
 * counter gate, a work-token registry, work dispatch through a task runner, event serialization,
 * parser wrapping, share calls and tree building with a stack. Calling a method on an instance
 * built for another role fails with a ClassCastException at its first cast.
 */
package app.core;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.util.LongSparseArray;
import android.view.KeyEvent;

import common.MediaFormats;

import extractor.TrackOutput;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import util.AndroidVersion;

import coroutines.LaunchKt;

import plugin.PluginScope;

import tasks.ShareAction;

import playback.PlayerTask;
import playback.HandlerThreadSupplier;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import platform.CharMapper;
import platform.CallHandler;

import source.ChunkOutput;

/**
 * Which of the implemented interfaces actually works depends on how the instance was constructed,
 * since every method relies on slot contents set by a specific constructor.
 */
public final class ResourceHolder implements input.KeyEventResponder, playlist.PlaylistParserFactory, sqlite.DatabaseDriver, CallHandler, codec.CodecAdapterFactory, loading.ContentParser {
   public static ResourceHolder instance;
   /**
    * Role selector; toString reads it, and constructors set it to match what they put in the
    * slots.
    */
   public int kind;
   /**
    * Untyped slot whose meaning depends on kind, for example a TokenRegistry, a lock path string
    * or an int array of track types.
    */
   public Object primary;
   /**
    * Second untyped slot; for several roles it is a lock monitor, a current node or a file channel
    * that changes over the object's life.
    */
   public Object secondary;

   /**
    * The tag argument is ignored. Kind 9 gets a sparse array and a priority queue, kind 15 leaves
    * both slots null, and every other kind gets the buffer pair used by serialize.
    */
   public ResourceHolder(int kind, byte tag) {
      this.kind = kind;
      switch (kind) {
         case 9:
            this.primary = new LongSparseArray<>();
            this.secondary = new PriorityQueue<>();
            return;
         case 15:
            return;
         default: {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
            this.primary = stream;
            // The data stream writes into the same buffer held in primary, so serialize can reset
            // the buffer and then read everything the stream wrote.
            this.secondary = new DataOutputStream(stream);
            return;
         }
      }
   }

   @Override
   public sqlite.DatabaseConnection openDatabase(String fileName) {
      try {
         room.DatabaseConfig config = (room.DatabaseConfig) this.secondary;
         if (!fileName.equals(":memory:")) {
            fileName = config.configuration.context.getDatabasePath(fileName).getAbsolutePath();
         }

         // The file lock is requested only for an on-disk database and only when the config
         // disables neither the file lock nor the process lock.
         locking.ConnectionLock connectionLock = new locking.ConnectionLock(fileName,
               !config.disableFileLock && !config.disableProcessLock && !fileName.equals(":memory:"));
         room.ConnectionOpener opener = new room.ConnectionOpener(config, this, fileName, 0);
         ReentrantLock threadLock = connectionLock.threadLock;
         threadLock.lock();
         try {
            ResourceHolder fileLock = connectionLock.fileLock;
            if (fileLock != null) {
               try {
                  // A failed lock is rethrown with the resolved path, so an in-memory name or a
                  // bad builder path shows up in the message.
                  fileLock.lockFile();
               } catch (Throwable e) {
                  throw new IllegalStateException("Unable to open database '" + fileName
                        + "'. Was a proper path / name used in Room's database builder?", e);
               }
            }

            Object connection;
            try {
               connection = opener.call();
            } finally {
               // Release the file lock whether or not opening succeeded.
               if (fileLock != null) {
                  // Closing the channel releases the file lock, so other processes are held off
                  // only while the connection is opened. Clearing secondary lets a later lockFile
                  // call lock again.
                  FileChannel channel = (FileChannel) fileLock.secondary;
                  if (channel != null) {
                     try {
                        channel.close();
                     } finally {
                        fileLock.secondary = null;
                     }
                  }
               }
            }
            return (sqlite.DatabaseConnection) connection;
         } finally {
            threadLock.unlock();
         }
      } catch (Throwable undeclared) {
         // Checked exceptions from the opener reach the caller unchanged and unwrapped.
         throw rethrow(undeclared);
      }
   }

   @Override
   public loading.ContentParser wrap(playlist.MultivariantPlaylist multivariantPlaylist, playlist.MediaPlaylist mediaPlaylist) {
      // Produces a kind 13 holder around the wrapped inner parser and passes the stream-key list
      // on, so resolve can filter the parsed content later.
      return new ResourceHolder(13, ((playlist.PlaylistParserFactory) this.primary).wrap(multivariantPlaylist, mediaPlaylist), this.secondary);
   }

   @Override
   public void sendKeyEvent(KeyEvent event, common.KeyHandledCallback callback) {
      int action = event.getAction();
      // Only down and up are forwarded; any other action is reported unhandled at once.
      if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
         callback.onHandled(false);
         return;
      }

      Character character = ((CharMapper) this.secondary).combine(event.getUnicodeChar());
      // Only down and up reach this point, so any action other than down is treated as key up.
      boolean isKeyUp = action != KeyEvent.ACTION_DOWN;
      embedding.KeyEventSender sender = (embedding.KeyEventSender) this.primary;
      callbacks.CallbackAdapter reply = new callbacks.CallbackAdapter(17, callback);
      embedding.MessageChannel channel = sender.channel;
      HashMap<String, Object> map = new HashMap<>();
      map.put("type", isKeyUp ? "keyup" : "keydown");
      map.put("keymap", "android");
      map.put("flags", event.getFlags());
      // Passing meta state 0 gives the code point without modifiers, while codePoint includes the
      // event's current meta state.
      map.put("plainCodePoint", event.getUnicodeChar(0));
      map.put("codePoint", event.getUnicodeChar());
      map.put("keyCode", event.getKeyCode());
      map.put("scanCode", event.getScanCode());
      map.put("metaState", event.getMetaState());
      map.put("character", character.toString());
      map.put("source", event.getSource());
      map.put("deviceId", event.getDeviceId());
      map.put("repeatCount", event.getRepeatCount());
      // The caller's callback is wrapped twice; the channel calls the outer adapter when the
      // framework replies.
      channel.send(map, new callbacks.CallbackAdapter(1, reply));
   }

   /**
    * Kind 11 gate: the flag check and the increment share a monitor with unblock, so no decrement
    * can interleave. The return value tells the caller whether it must later call unblock.
    */
   public boolean acquire() {
      synchronized (this) {
         if (!((AtomicBoolean) this.secondary).get()) {
            ((AtomicInteger) this.primary).incrementAndGet();
            return true;
         }
      }
      return false;
   }

   @Override
   public loading.ContentParser copy() {
      // Same wrapping as the two-argument wrap, but around a copy of the inner parser.
      return new ResourceHolder(13, ((playlist.PlaylistParserFactory) this.primary).copy(), this.secondary);
   }

   @Override
   public Object resolve(Uri uri, datasource.SourceInputStream stream) throws IOException {
      // Delegates parsing to the inner parser in primary, then applies the stream keys carried in
      // secondary.
      manifest.FilterableContent content = (manifest.FilterableContent) ((loading.ContentParser) this.primary).resolve(uri, stream);
      List streamKeys = (List) this.secondary;
      // A null or empty key list returns the parsed content as is; otherwise a copy limited to
      // those keys is returned.
      return streamKeys != null && !streamKeys.isEmpty() ? content.copy(streamKeys) : content;
   }

   public boolean contains(model.WorkId id) {
      boolean containsKey;
      // contains, tokenFor and remove all lock the private object in secondary, so registry
      // lookups and changes never overlap.
      synchronized (this.secondary) {
         containsKey = ((tokens.TokenRegistry) this.primary).tokens.containsKey(id);
      }
      return containsKey;
   }

   @Override
   public codec.AsyncCodecAdapter createCodec(codec.CodecConfiguration configuration) throws IOException {
      String name = configuration.codecInfo.name;
      codec.AsyncCodecAdapter adapter = null;
      MediaCodec mediaCodec = null;
      try {
         // The trace section covers codec creation and adapter construction only; configure runs
         // after it ends.
         Trace.beginSection("createCodec:" + name);
         mediaCodec = MediaCodec.createByCodecName(name);
         common.TrackFormat format = configuration.format;
         int sdkInt = AndroidVersion.SDK_INT;
         codec.BufferEnqueuer enqueuer;
         int flags;
         // Below SDK 34, and on SDK 34 for non-video formats, input is queued through the async
         // enqueuer on its own thread with no extra configure flags. From SDK 35, and for video on
         // SDK 34, the direct enqueuer and the asynchronous crypto flag are used.
         if (sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || sdkInt < Build.VERSION_CODES.VANILLA_ICE_CREAM && !MediaFormats.isVideo(format.mimeType)) {
            enqueuer = new codec.AsyncBufferEnqueuer(mediaCodec, ((HandlerThreadSupplier) this.secondary).get());
            flags = 0;
         } else {
            enqueuer = new adapters.DirectBufferEnqueuer(28, mediaCodec);
            flags = MediaCodec.CONFIGURE_FLAG_USE_CRYPTO_ASYNC;
         }

         // Both handler threads come from suppliers made by the track-type constructor: primary
         // feeds the adapter, and secondary feeds the async enqueuer.
         adapter = new codec.AsyncCodecAdapter(mediaCodec, ((HandlerThreadSupplier) this.primary).get(), enqueuer);
         Trace.endSection();
         codec.AsyncCodecAdapter.configure(adapter, configuration.mediaFormat, configuration.surface, configuration.crypto, flags);
         return adapter;
      } catch (Exception e) {
         // Once the adapter exists it owns the codec, so releasing the adapter is enough; before
         // that only the raw codec, if created, is released.
         if (adapter == null) {
            if (mediaCodec != null) {
               mediaCodec.release();
            }
         } else {
            adapter.release();
         }
         throw e;
      }
   }

   /**
    * Output layout: scheme bytes, a zero byte, value bytes (empty when null), a zero byte, two
    * 8-byte big-endian longs for duration and id, then data. For scheme "ab", a null value and 3
    * data bytes the result is 4 + 16 + 3 = 23 bytes.
    */
   public byte[] serialize(metadata.EventEntry entry) {
      DataOutputStream output = (DataOutputStream) this.secondary;
      ByteArrayOutputStream buffer = (ByteArrayOutputStream) this.primary;
      // Resetting first drops bytes from the previous entry, because the buffer is reused across
      // calls.
      buffer.reset();

      try {
         // writeBytes keeps only the low byte of each char, so characters outside one byte are
         // truncated.
         output.writeBytes(entry.scheme);
         output.writeByte(0);
         String value = entry.value;
         output.writeBytes(value == null ? "" : value);
         output.writeByte(0);
         output.writeLong(entry.duration);
         output.writeLong(entry.id);
         output.write(entry.data);
         output.flush();
         return buffer.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns the live children list of the current node in secondary, so additions to it change
    * the tree directly.
    */
   public ArrayList getChildren() {
      tree.Node node = (tree.Node) this.secondary;
      if (node instanceof tree.GroupNode) {
         return ((tree.GroupNode) node).children;
      }
      checks.Checks.stateError("Current node cannot accept children");
      return null;
   }

   /**
    * Does nothing while a channel is already held. Otherwise it creates missing parent
    * directories, opens the lock file for writing and blocks in lock until it gets an exclusive
    * lock.
    */
   public void lockFile() throws IOException {
      String path = (String) this.primary;
      if (this.secondary == null) {
         try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
               parent.mkdirs();
            }

            FileChannel channel = new FileOutputStream(file).getChannel();
            this.secondary = channel;
            if (channel != null) {
               channel.lock();
            }
         } catch (Throwable e) {
            // On any failure the partly opened channel is closed and secondary cleared, so the
            // next call starts over.
            FileChannel channel = (FileChannel) this.secondary;
            if (channel != null) {
               channel.close();
            }

            this.secondary = null;
            throw new IllegalStateException("Unable to lock file: '" + path + "'.", e);
         }
      }
   }

   public background.StartToken tokenFor(model.WorkId id) {
      // Fails fast with a NullPointerException on a null id before the lock is taken.
      id.getClass();
      background.StartToken token;
      synchronized (this.secondary) {
         token = ((tokens.TokenRegistry) this.primary).tokenFor(id);
      }
      return token;
   }

   public void enqueue(background.StartToken token, extras.WorkExtras workExtras) {
      token.getClass();
      support.TaskRunner taskRunner = (support.TaskRunner) this.secondary;
      // The task receives this holder as well as the token, so it can call back into it.
      PlayerTask task = new PlayerTask(this, token, workExtras, 4);
      taskRunner.serialExecutor.execute(task);
   }

   public void dispatch(background.StartToken token, int reason) {
      token.getClass();
      support.TaskRunner taskRunner = (support.TaskRunner) this.secondary;
      // The stop request goes to the same executor as enqueue, built from the processor in
      // primary; false and the reason are passed through unchanged.
      utils.StopWorkTask task = new utils.StopWorkTask((background.WorkProcessor) this.primary, token, false, reason);
      taskRunner.serialExecutor.execute(task);
   }

   public background.StartToken remove(model.WorkId id) {
      background.StartToken token;
      synchronized (this.secondary) {
         token = ((tokens.TokenRegistry) this.primary).remove(id);
      }
      return token;
   }

   /**
    * The track types in primary and the outputs in secondary are parallel arrays. For types {1,
    * 2}, a request for 2 returns the output at index 1.
    */
   public TrackOutput getTrackOutput(int trackType) {
      int index = 0;
      while (true) {
         int[] trackTypes = (int[]) this.primary;
         if (index >= trackTypes.length) {
            break;
         }
         if (trackType == trackTypes[index]) {
            return ((ChunkOutput[]) this.secondary)[index];
         }
         index++;
      }
      // With no match a warning is logged and a fresh empty output is returned, so the caller
      // never receives null.
      util.Logs.warn("BaseMediaChunkOutput", "Unmatched track of type: " + trackType);
      return new extractor.EmptyTrackOutput();
   }

   public void unblock() {
      synchronized (this) {
         ((AtomicInteger) this.primary).decrementAndGet();
         // The counter stays negative after the throw. Example: one acquire and two unblocks go 1,
         // 0, -1, then throw.
         if (((AtomicInteger) this.primary).get() < 0) {
            throw new IllegalStateException("Unbalanced call to unblock() detected.");
         }
      }
   }

   public void pop() {
      ArrayList stack = (ArrayList) this.primary;
      if (stack.isEmpty()) {
         errors.Failures.fail("empty stack");
      }
      // The popped entry becomes the current node, so later getChildren calls act on the parent.
      this.secondary = stack.remove(stack.size() - 1);
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 0:
            // Kind 0 prints both slots as "primary, secondary"; every other kind uses the default
            // identity string.
            return this.primary + ", " + this.secondary;
         default:
            return super.toString();
      }
   }

   @Override
   public void onMethodCall(support.PlatformCall call, embedding.CallResult result) {
      Object arguments = call.arguments;
      if (arguments instanceof Map) {
         share.ShareResultManager manager = (share.ShareResultManager) this.secondary;
         AtomicBoolean calledBack = manager.calledBack;
         // Either way the new result replaces the stored callback. If no completion was recorded
         // since the last call, the previous waiting caller is first answered with the unavailable
         // marker.
         if (calledBack.compareAndSet(true, false)) {
            // Clears the shared static result before the new share starts.
            SharePlusPendingIntent.result = "";
            calledBack.set(false);
            manager.callback = result;
         } else {
            embedding.CallResult previous = manager.callback;
            if (previous != null) {
               previous.success("dev.fluttercommunity.plus/share/unavailable");
            }

            SharePlusPendingIntent.result = "";
            calledBack.set(false);
            manager.callback = result;
         }

         if (call.method.equals("share")) {
            PluginScope share = (PluginScope) this.primary;
            Map map = (Map) arguments;
            functions.ShareCallback callback = new functions.ShareCallback(1, this, result);
            // The share runs as a coroutine in the plugin scope, and the share callback built from
            // this holder and result handles its completion.
            LaunchKt.launch((context.TaskScope) share.scope, null, null, new ShareAction(share, callback, map, null, 6), 3);
            return;
         }
         // Any other method name is reported not implemented, but result has already been stored
         // as the pending callback.
         result.notImplemented();
         return;
      }
      // Non-map arguments, including null, end here, before any callback state is changed.
      checks.Checks.argumentError("Map arguments expected");
   }

   public ResourceHolder(PluginScope share, share.ShareResultManager manager) {
      this.kind = 1;
      // The getClass call rejects a null manager.
      manager.getClass();
      this.primary = share;
      this.secondary = manager;
   }

   public ResourceHolder(nodes.TreeRoot root) {
      this.kind = 6;
      this.primary = new ArrayList<>();
      // Building starts with an empty stack and the root as the current node.
      this.secondary = root;
      root.getClass();
   }

   public ResourceHolder(embedding.KeyEventSender sender) {
      this.kind = 8;
      // The char mapper is created per instance, so combining state is not shared between senders.
      this.secondary = new CharMapper();
      this.primary = sender;
   }

   public ResourceHolder(int kind, Object primary, Object secondary) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   public ResourceHolder(String path) {
      this.kind = 12;
      // Only the lock path is set; secondary stays null until lockFile opens a channel.
      this.primary = path.concat(".lck");
   }

   public ResourceHolder(room.LockOwner owner) {
      this.kind = 11;
      // The counter starts at zero and the flag at false, so acquire succeeds while the flag stays
      // false.
      this.primary = new AtomicInteger(0);
      this.secondary = new AtomicBoolean(false);
   }

   public ResourceHolder(background.WorkProcessor processor, support.TaskRunner taskRunner) {
      this.kind = 5;
      processor.getClass();
      taskRunner.getClass();
      this.primary = processor;
      this.secondary = taskRunner;
   }

   public ResourceHolder(room.DatabaseConfig config, sqlite.DatabaseDriver driver) {
      this.kind = 7;
      driver.getClass();
      // The config goes into secondary, which openDatabase reads.
      this.secondary = config;
      this.primary = driver;
   }

   public ResourceHolder(int trackType) {
      this.kind = 10;
      // Both suppliers get the same track type; only their second argument differs.
      this.primary = new HandlerThreadSupplier(trackType, 2);
      this.secondary = new HandlerThreadSupplier(trackType, 3);
   }

   public ResourceHolder(tokens.TokenRegistry registry) {
      this.kind = 4;
      this.primary = registry;
      // A fresh private object serves as the monitor, so code outside this holder cannot take the
      // registry lock.
      this.secondary = new Object();
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so checked throwables pass through as they are. The
      // RuntimeException return type lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
