/*
 * Exercises ResourceHolder in each of the roles that its constructor arguments and kind number
 * select: database opening and file locking, playlist filtering, key events, sharing, lock
 * counting, work tokens and scheduling, codec creation, event serialization, node trees and track
 * outputs. Each test builds a holder for one role and checks it end to end. The seen list collects
 * whatever drivers, handlers and recorders observe, in order, so the assertions can compare whole
 * sequences.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import background.StartToken;
import background.WorkProcessor;
import codec.AsyncCodecAdapter;
import codec.CodecConfiguration;
import codec.CodecInfo;
import common.TrackFormat;
import context.TaskScope;
import embedding.CallResult;
import embedding.KeyEventSender;
import embedding.MessageChannel;
import extras.WorkExtras;
import extractor.EmptyTrackOutput;
import loading.ContentParser;
import manifest.FilterableContent;
import metadata.EventEntry;
import model.WorkId;
import nodes.TreeRoot;
import platform.CharMapper;
import playlist.MediaPlaylist;
import playlist.MultivariantPlaylist;
import playlist.PlaylistParserFactory;
import plugin.PluginScope;
import room.DatabaseConfig;
import room.DatabaseConfiguration;
import room.LockOwner;
import share.ShareResultManager;
import source.ChunkOutput;
import sqlite.DatabaseConnection;
import support.PlatformCall;
import support.TaskRunner;
import tokens.TokenRegistry;
import tree.Node;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies Android classes and an Application, so SQLiteDatabase, MediaCodec and
 * Context calls run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceHolderTest {
   /**
    * The Robolectric application, used as the Context for database paths and for starting the
    * share chooser.
    */
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * JUnit builds a new test instance for each method, so every test starts with an empty list.
    */
   private final List<Object> seen = new ArrayList<>();

   /**
    * The driver records the path it receives and really creates the database file, so database and
    * lock files can be checked on disk.
    */
   private ResourceHolder database(boolean disableFileLock, boolean disableProcessLock) {
      DatabaseConfig config = new DatabaseConfig(new DatabaseConfiguration(app), disableFileLock, disableProcessLock);
      return new ResourceHolder(config, path -> {
         seen.add(path);
         SQLiteDatabase.openOrCreateDatabase(path, null).close();
         return new DatabaseConnection() {
         };
      });
   }

   @Test
   public void opensDatabaseUnderAFileLockThatIsReleased() {
      // The driver receives the absolute path under the app's database directory, and a .lck file
      // appears next to the database.
      database(false, false).openDatabase("notes.db");
      File file = app.getDatabasePath("notes.db");
      assertEquals(List.of(file.getAbsolutePath()), seen);
      assertTrue(file.exists() && new File(file.getPath() + ".lck").exists());
      // A second holder opens the same name, which works only because the first open released its
      // lock.
      database(false, false).openDatabase("notes.db");
      assertEquals(2, seen.size());
   }

   @Test
   public void takesNoFileLockInMemoryOrWhenDisabled() {
      // ":memory:" reaches the driver unchanged and gets no lock file; each disable flag on its
      // own also skips the lock file.
      database(false, false).openDatabase(":memory:");
      database(true, false).openDatabase("a.db");
      database(false, true).openDatabase("b.db");
      assertEquals(":memory:", seen.get(0));
      assertFalse(new File(":memory:.lck").exists());
      assertFalse(new File(app.getDatabasePath("a.db") + ".lck").exists());
      assertFalse(new File(app.getDatabasePath("b.db") + ".lck").exists());
   }

   @Test
   public void failsToOpenWhenTheLockCannotBeTaken() throws Exception {
      // A plain file named blocker makes blocker/x.db impossible to create, so taking the lock
      // fails before the driver runs, as the empty list shows.
      File blocker = app.getDatabasePath("blocker");
      blocker.getParentFile().mkdirs();
      blocker.createNewFile();
      Exception e = assertThrows(IllegalStateException.class, () -> database(false, false).openDatabase(blocker + "/x.db"));
      // The error names the full path it could not open.
      assertTrue(e.getMessage().startsWith("Unable to open database '" + blocker + "/x.db'"));
      assertTrue(seen.isEmpty());
   }

   @Test
   public void lockFileTwiceKeepsOneChannel() throws Exception {
      // A holder built from a path alone acts as a bare file lock and keeps its channel in
      // secondary once locked.
      ResourceHolder lock = new ResourceHolder(app.getDatabasePath("c.db").getPath());
      lock.lockFile();
      Object channel = lock.secondary;
      // Locking a second time reuses the open channel instead of opening another.
      lock.lockFile();
      assertSame(channel, lock.secondary);
   }

   @Test
   public void filtersParsedPlaylistsByStreamKeys() throws Exception {
      // filtered is the narrowed result; content records the keys it was narrowed with.
      FilterableContent filtered = keys -> null;
      FilterableContent content = keys -> {
         seen.add(keys);
         return filtered;
      };
      ContentParser inner = (uri, stream) -> content;
      PlaylistParserFactory factory = new PlaylistParserFactory() {
         public ContentParser wrap(MultivariantPlaylist multivariant, MediaPlaylist media) {
            return inner;
         }

         public ContentParser copy() {
            return inner;
         }
      };
      // Kind 13 wraps a parser factory with stream keys, and parsers from both wrap and copy
      // return the parsed content narrowed to those keys.
      ResourceHolder holder = new ResourceHolder(13, factory, List.of("k1"));
      assertSame(filtered, holder.wrap(new MultivariantPlaylist(), new MediaPlaylist()).resolve(null, null));
      assertSame(filtered, holder.copy().resolve(null, null));
      // Each resolve narrows once, with the same key list.
      assertEquals(List.of(List.of("k1"), List.of("k1")), seen);
      // A null or empty key list skips narrowing and returns the parsed content as it is.
      assertSame(content, new ResourceHolder(13, factory, null).copy().resolve(null, null));
      assertSame(content, new ResourceHolder(13, factory, List.of()).copy().resolve(null, null));
   }

   @Test
   public void sendsKeyEventsAndReportsWhetherTheyWereHandled() {
      MessageChannel channel = new MessageChannel();
      ResourceHolder holder = new ResourceHolder(new KeyEventSender(channel));
      // The handler receives each message sent on the channel, records it and replies with handled
      // true.
      channel.handler = message -> {
         seen.add(message);
         return Map.of("handled", true);
      };
      // KEYCODE_A is 29; the message carries type, keymap, character, keyCode and eight other
      // entries, twelve in all, and the callback then receives true.
      holder.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), seen::add);
      Map sent = (Map) seen.get(0);
      assertEquals(List.of("keydown", "android", "a", 29), List.of(sent.get("type"), sent.get("keymap"), sent.get("character"), sent.get("keyCode")));
      assertEquals(12, sent.size());
      assertEquals(true, seen.get(1));
      // A multiple-key event reaches no handler yet answers false, and once the handler is removed
      // an up event also answers false, so the list gains exactly two entries.
      holder.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A), seen::add);
      channel.handler = null;
      holder.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), seen::add);
      assertEquals(List.of(false, false), seen.subList(2, seen.size()));
   }

   @Test
   public void combinesADeadKeyWithTheNextCharacter() {
      CharMapper mapper = new CharMapper();
      // The acute dead key is flagged with COMBINING_ACCENT; what it returns is not checked.
      mapper.combine(KeyCharacterMap.COMBINING_ACCENT | '\u00B4');
      // The pending accent combines with 'e' and is then cleared, so the next 'e' stays plain.
      assertEquals("é", mapper.combine('e').toString());
      assertEquals("e", mapper.combine('e').toString());
   }

   /**
    * Returns a CallResult that logs each answer into the list, prefixed with the call's name, so
    * the order and number of answers can be checked.
    */
   private CallResult recorder(String name) {
      return new CallResult() {
         public void success(Object result) {
            seen.add(name + " success " + result);
         }

         public void notImplemented() {
            seen.add(name + " not implemented");
         }

         public void error(String code, String message, Object details) {
            seen.add(name + " " + code + ": " + message);
         }
      };
   }

   @Test
   public void sharesThroughTheSystemShareSheetAndAnswersOnce() {
      // With Runnable::run as the executor, the share runs inline before onMethodCall returns.
      ResourceHolder holder = new ResourceHolder(new PluginScope(app, new TaskScope(Runnable::run)), new ShareResultManager());
      holder.onMethodCall(new PlatformCall("share", Map.of("text", "hi", "subject", "song")), recorder("first"));
      // Robolectric records the started chooser, and its EXTRA_INTENT is the ACTION_SEND intent
      // that carries the text and subject.
      Intent chooser = shadowOf(app).getNextStartedActivity();
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      assertEquals(List.of("hi", "song"), List.of(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_SUBJECT)));
      // An unknown method answers notImplemented; the earlier share has already answered success
      // with an empty result.
      holder.onMethodCall(new PlatformCall("other", Map.of()), recorder("other"));
      assertEquals(List.of("first success ", "other not implemented"), seen);
      // Arguments that are not a map make share throw at once instead of answering the result.
      Exception e = assertThrows(IllegalArgumentException.class, () -> holder.onMethodCall(new PlatformCall("share", "text"), recorder("bad")));
      assertEquals("Map arguments expected", e.getMessage());
   }

   @Test
   public void aSecondShareAnswersThePendingOneAsUnavailable() {
      List<Runnable> queue = new ArrayList<>();
      // queue::add defers both share actions, so the second call arrives while the first caller is
      // still waiting.
      ResourceHolder holder = new ResourceHolder(new PluginScope(app, new TaskScope(queue::add)), new ShareResultManager());
      holder.onMethodCall(new PlatformCall("share", Map.of("text", "a")), recorder("first"));
      holder.onMethodCall(new PlatformCall("share", Map.of("text", "b")), recorder("second"));
      // The second call answers the waiting first caller as unavailable; when the queue runs, only
      // the second action still matches the manager, so only it answers.
      queue.forEach(Runnable::run);
      assertEquals(List.of("first success dev.fluttercommunity.plus/share/unavailable", "second success "), seen);
   }

   @Test
   public void aFailedShareAnswersAnError() {
      // A null context makes startActivity throw, and the caller receives a "Share failed" error.
      ResourceHolder holder = new ResourceHolder(new PluginScope(null, new TaskScope(Runnable::run)), new ShareResultManager());
      holder.onMethodCall(new PlatformCall("share", Map.of("text", "a")), recorder("first"));
      assertTrue(((String) seen.get(0)).startsWith("first Share failed: "));
   }

   @Test
   public void countsBalancedAcquiresAndUnblocks() {
      // A LockOwner holder counts acquires against unblocks; acquire succeeds while secondary, an
      // AtomicBoolean, is false.
      ResourceHolder holder = new ResourceHolder(new LockOwner());
      assertTrue(holder.acquire());
      holder.unblock();
      // An unblock with no acquire outstanding throws.
      Exception e = assertThrows(IllegalStateException.class, holder::unblock);
      assertEquals("Unbalanced call to unblock() detected.", e.getMessage());
      ((AtomicBoolean) holder.secondary).set(true);
      // Once the flag is set, acquire returns false.
      assertFalse(holder.acquire());
   }

   @Test
   public void keepsOneStartTokenPerWorkId() {
      // The registry matches WorkIds by value, not by identity, so separately created equal ids
      // find the same token.
      ResourceHolder holder = new ResourceHolder(new TokenRegistry());
      StartToken token = holder.tokenFor(new WorkId("a"));
      assertSame(token, holder.tokenFor(new WorkId("a")));
      assertTrue(holder.contains(new WorkId("a")));
      assertSame(token, holder.remove(new WorkId("a")));
      assertFalse(holder.contains(new WorkId("a")));
      // A second remove of the same id returns null.
      assertNull(holder.remove(new WorkId("a")));
   }

   @Test
   public void startsAndStopsWorkOneTaskAtATime() {
      List<Runnable> queue = new ArrayList<>();
      ResourceHolder holder = new ResourceHolder(new WorkProcessor() {
         public void startWork(StartToken token, WorkExtras extras) {
            seen.add("start " + token.id.value);
         }

         public void stopWork(StartToken token, int reason) {
            seen.add("stop " + token.id.value + " " + reason);
         }
      }, new TaskRunner(queue::add));
      StartToken token = new StartToken(new WorkId("w"));
      // enqueue and dispatch each queue one task, but the serial runner hands only the first one
      // to the executor.
      holder.enqueue(token, new WorkExtras());
      holder.dispatch(token, 3);
      // Only the start task is on the executor; the stop task waits behind it.
      assertEquals(1, queue.size());
      // Running the start task hands the stop task on from its finally block, which refills the
      // queue.
      queue.remove(0).run();
      assertEquals(List.of("start w"), seen);
      queue.remove(0).run();
      assertEquals(List.of("start w", "stop w 3"), seen);
   }

   @Test
   public void createsAStartedCodecAndReleasesItWithItsThreads() throws Exception {
      // Kind 1 builds, configures and starts a codec from the configuration and the codec name.
      MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
      AsyncCodecAdapter adapter = new ResourceHolder(1).createCodec(new CodecConfiguration(
            new CodecInfo("c2.android.aac.decoder"), new TrackFormat("audio/mp4a-latm"), format, null, null));
      assertEquals("c2.android.aac.decoder", adapter.codec.getName());
      assertEquals(44100, adapter.codec.getInputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE));
      // A kind 1 adapter uses the direct enqueuer and has a live callback thread once created.
      assertTrue(adapter.enqueuer instanceof adapters.DirectBufferEnqueuer && adapter.callbackThread.isAlive());
      adapter.release();
      // release quits the thread, and join waits up to five seconds for it to end before the
      // check.
      adapter.callbackThread.join(5000);
      assertFalse(adapter.callbackThread.isAlive());
   }

   @Test
   public void serializesAnEventMessage() {
      // Expected 23 bytes: "ab" and an empty value, each null-terminated (4 bytes), then duration
      // 1000 and id 7 as big-endian longs (16 bytes), then the three data bytes.
      byte[] bytes = new ResourceHolder(3, (byte) 0).serialize(new EventEntry("ab", null, 1000, 7, new byte[]{1, 2, 3}));
      byte[] expected = ByteBuffer.allocate(23).put(new byte[]{'a', 'b', 0, 0}).putLong(1000).putLong(7).put(new byte[]{1, 2, 3}).array();
      assertArrayEquals(expected, bytes);
   }

   @Test
   public void givesChildrenOnlyOfGroupNodesAndPopsTheStack() {
      // A holder on a root exposes the root's own children list, and primary is the current child
      // list.
      TreeRoot root = new TreeRoot();
      ResourceHolder holder = new ResourceHolder(root);
      assertSame(root.children, holder.getChildren());
      Node leaf = new Node();
      ((ArrayList) holder.primary).add(leaf);
      // pop makes the last added child current and keeps it in secondary; a plain Node takes no
      // children, so getChildren throws, and a second pop also throws.
      holder.pop();
      Exception e = assertThrows(IllegalStateException.class, holder::getChildren);
      assertEquals("Current node cannot accept children", e.getMessage());
      assertThrows(IllegalStateException.class, holder::pop);
      assertSame(leaf, holder.secondary);
   }

   @Test
   public void givesTheOutputOfAMatchedTrackTypeOrAnEmptyOne() {
      ChunkOutput audio = new ChunkOutput();
      // Kind 14 pairs track types with outputs by index: type 2 gets the first output and type 1
      // the second; an unmatched type such as 3 gets an EmptyTrackOutput.
      ResourceHolder holder = new ResourceHolder(14, new int[]{2, 1}, new ChunkOutput[]{new ChunkOutput(), audio});
      assertSame(audio, holder.getTrackOutput(1));
      assertTrue(holder.getTrackOutput(3) instanceof EmptyTrackOutput);
   }

   @Test
   public void pairPrintsBothValues() {
      // Kind 0 with two values prints them separated by a comma and a space.
      assertEquals("a, b", new ResourceHolder(0, "a", "b").toString());
   }
}
