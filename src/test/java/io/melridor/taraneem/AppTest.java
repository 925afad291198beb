/*
 * Tests MainActivity's audio output reports and NowPlayingWidget's rendering under Robolectric,
 * driving both through shadows of the system services rather than through real devices or a
 * launcher. The widget helpers first write the now-playing values to the same preferences the
 * widget reads and only then place a new widget, so each placed view shows the values written just
 * before. Click targets are checked by reading the PendingIntent that RemoteViews stored on each
 * view. The last test covers how the widget restores its stored update times when it is enabled.
 */
package io.melridor.taraneem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.ryanheise.audioservice.MediaButtonReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
   /**
    * Key in the internal preferences under which the widget keeps its pending update times,
    * written as a bracketed list of epoch milliseconds as enable() feeds it.
    */
   private static final String SCHEDULED = "scheduledUpdates." + NowPlayingWidget.class.getName();
   private final Application app = RuntimeEnvironment.getApplication();
   private final ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService("audio"));
   /**
    * Devices given to output() are registered under these attributes, and the shadow returns them
    * only for an equal attribute set.
    */
   private final AudioAttributes media = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();
   private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
   /**
    * Values the widget renders, under the np_ keys that widget() writes.
    */
   private final SharedPreferences widgetValues = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
   private final SharedPreferences internal = app.getSharedPreferences("InternalHomeWidgetPreferences", Context.MODE_PRIVATE);

   /**
    * The builder sets only the type here, so the name is written into the device's port by
    * reflection to give the reported name.
    */
   private AudioDeviceInfo device(int type, String name) {
      AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
      ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mName", name);
      return device;
   }

   /**
    * Replaces the whole device list each call; with no devices the list is empty and the activity
    * reports the speaker, as the last assertion below shows.
    */
   private Map output(MainActivity activity, AudioDeviceInfo... devices) {
      audio.setAudioDevicesForAttributes(media, ImmutableList.copyOf(devices));
      return activity.currentAudioOutput();
   }

   @Test
   public void audioOutputPrefersBluetoothThenWiredThenSpeaker() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Bluetooth wins even though the wired "Cable" comes first in the list, so the choice goes
      // by kind and not by order.
      Map bluetooth = output(activity, device(AudioDeviceInfo.TYPE_WIRED_HEADSET, "Cable"), device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "Buds"));
      assertEquals("{kind=bluetooth, name=Buds}", bluetooth.toString());
      // A USB headset counts as wired.
      assertEquals("{kind=wired, name=Dock}", output(activity, device(AudioDeviceInfo.TYPE_USB_HEADSET, "Dock")).toString());
      assertEquals("{kind=speaker, name=null}", output(activity).toString());
   }

   @Test
   public void reportsOutputChangesUntilDestroyed() {
      // setup() makes the activity send its first report, which is the speaker because no device
      // is registered yet.
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      assertTrue(lastReport().endsWith("audioOutputChanged {kind=speaker, name=null}"));
      AudioDeviceInfo buds = device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "Buds");
      audio.setAudioDevicesForAttributes(media, ImmutableList.of(buds));
      // The device list is set before the callback fires because the report reads that list;
      // addOutputDevice with notify true calls the registered device callbacks.
      audio.addOutputDevice(buds, true);
      assertTrue(lastReport().endsWith("{kind=bluetooth, name=Buds}"));
      controller.destroy();
      // The count is taken after destroy, so an unchanged count after removing the device shows
      // the activity no longer listens.
      int reports = ShadowLog.getLogsForTag("ChannelHandle").size();
      audio.removeOutputDevice(buds, true);
      assertEquals(reports, ShadowLog.getLogsForTag("ChannelHandle").size());
   }

   /**
    * Message of the newest ChannelHandle log line, which holds the channel name, method and
    * arguments; throws if nothing was logged.
    */
   private String lastReport() {
      List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ChannelHandle");
      return logs.get(logs.size() - 1).msg;
   }

   private View widget(String state, String title, long pid) {
      // commit() writes at once, so the provider's first update, run by createWidget, already sees
      // these values.
      widgetValues.edit().putString("np_state", state).putString("np_title", title).putString("np_artist", "Singer B").putLong("np_pid", pid).commit();
      return launcher.getViewFor(launcher.createWidget(NowPlayingWidget.class, R.layout.widget_np_small));
   }

   private static String text(View widget, int id) {
      return ((TextView) widget.findViewById(id)).getText().toString();
   }

   private static Intent clickIntent(View widget, int id) {
      // RemoteViews keeps the click PendingIntent on the view under this framework tag; the shadow
      // gives back the Intent it wraps.
      PendingIntent intent = (PendingIntent) widget.findViewById(id).getTag(com.android.internal.R.id.pending_intent_tag);
      return shadowOf(intent).getSavedIntent();
   }

   private static int imageOf(View widget, int id) {
      // Resource id the shown drawable was loaded from, so icons compare as R.drawable ids.
      return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
   }

   private List<ScheduledAlarm> alarms() {
      return shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms();
   }

   @Test
   public void showsThePlayingSongAndRefreshesInThreeMinutes() {
      // Own pid with state playing shows the Pause control.
      View widget = widget("playing", "Song A", Process.myPid());
      assertEquals(List.of("Song A", "Singer B", "Pause"), List.of(text(widget, R.id.np_title), text(widget, R.id.np_artist), widget.findViewById(R.id.np_play).getContentDescription()));
      assertEquals(R.drawable.ic_widget_pause, imageOf(widget, R.id.np_play));
      ScheduledAlarm alarm = alarms().get(0);
      assertEquals(1, alarms().size());
      // One refresh alarm about 180000 ms (three minutes) after now, on the elapsed-realtime
      // clock, with a tolerance of 1000 ms.
      assertEquals(SystemClock.elapsedRealtime() + 180000L, alarm.triggerAtTime, 1000);
      Intent update = shadowOf(alarm.operation).getSavedIntent();
      assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
      // The alarm broadcasts an update for every placed widget of the provider, not only the one
      // just created.
      assertArrayEquals(AppWidgetManager.getInstance(app).getAppWidgetIds(update.getComponent()), update.getIntArrayExtra("appWidgetIds"));
   }

   @Test
   public void showsOtherStatesWithTheirControls() {
      // Same state and title, but the pid of another process gives the Play control, so playing
      // counts only when np_pid matches this process.
      View elsewhere = widget("playing", "Song A", Process.myPid() + 1);
      assertEquals("Play", elsewhere.findViewById(R.id.np_play).getContentDescription());
      assertEquals(R.drawable.ic_widget_play, imageOf(elsewhere, R.id.np_play));
      // An empty title shows the placeholder strings, hides next, and turns the play button into a
      // link to the library.
      View empty = widget("paused", "", Process.myPid());
      assertEquals(List.of(app.getString(R.string.widget_empty_title), app.getString(R.string.widget_empty_sub)), List.of(text(empty, R.id.np_title), text(empty, R.id.np_artist)));
      assertEquals(View.GONE, empty.findViewById(R.id.np_next).getVisibility());
      assertEquals("taraneem://library", clickIntent(empty, R.id.np_play).getDataString());
      // In the member state the controls are hidden and a tap anywhere opens the meeting link.
      View member = widget("member", "Song A", Process.myPid());
      assertEquals(View.GONE, member.findViewById(R.id.np_controls).getVisibility());
      assertEquals("taraneem://meeting", clickIntent(member, R.id.np_root).getDataString());
   }

   @Test
   public void controlsSendMediaKeysAndTheRootOpensNowPlaying() {
      View widget = widget("paused", "Song A", Process.myPid());
      for (int id : new int[]{R.id.np_play, R.id.np_next}) {
         Intent click = clickIntent(widget, id);
         assertEquals(Intent.ACTION_MEDIA_BUTTON, click.getAction());
         assertEquals(MediaButtonReceiver.class.getName(), click.getComponent().getClassName());
         // Play sends play/pause and next sends next, both to the media button receiver.
         assertEquals(id == R.id.np_play ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE : KeyEvent.KEYCODE_MEDIA_NEXT, ((KeyEvent) click.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
      }
      Intent open = clickIntent(widget, R.id.np_root);
      assertEquals(List.of(Intent.ACTION_VIEW, "taraneem://now-playing", MainActivity.class.getName()), List.of(open.getAction(), open.getDataString(), open.getComponent().getClassName()));
   }

   @Test
   public void scalesALargeCoverToWidth192() throws Exception {
      File cover = new File(app.getFilesDir(), "cover.png");
      try (FileOutputStream out = new FileOutputStream(cover)) {
         // A 400 by 300 image, wider than 192.
         Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      widgetValues.edit().putString("np_cover", cover.getPath()).commit();
      Bitmap shown = ((BitmapDrawable) ((ImageView) widget("paused", "Song A", 0).findViewById(R.id.np_cover)).getDrawable()).getBitmap();
      // Width 400 scales to 192 and height keeps the ratio: 300 * 192 / 400 = 144.
      assertEquals(List.of(192, 144), List.of(shown.getWidth(), shown.getHeight()));
   }

   @Test
   public void rebuildsTheViewsWhenResized() {
      widget("paused", "Song A", 0);
      int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new android.content.ComponentName(app, NowPlayingWidget.class))[0];
      // The title is changed after placing, so finding the new title proves the views were rebuilt
      // from the stored values.
      widgetValues.edit().putString("np_title", "Song C").commit();
      Intent resized = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
      // The broadcast goes straight to the provider for this id, with an empty options bundle.
      launcher.getAppWidgetProviderFor(id).onReceive(app, resized.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
      assertEquals("Song C", text(launcher.getViewFor(id), R.id.np_title));
   }

   /**
    * Stores the given text as the update list, then sends ENABLED to a new provider instance as
    * the system would.
    */
   private void enable(String stored) {
      internal.edit().putString(SCHEDULED, stored).commit();
      new NowPlayingWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
   }

   @Test
   public void enablingKeepsOnlyFutureUpdates() {
      long future = System.currentTimeMillis() + 3600000L;
      // 1000 ms after the epoch is long past, so only the future time may survive.
      enable("[1000, " + future + "]");
      assertEquals("[" + future + "]", internal.getString(SCHEDULED, null));
      assertEquals(1, alarms().size());
      // A kept time is set as an exact RTC alarm at that wall-clock time.
      assertEquals(List.of(AlarmManager.RTC, future), List.of(alarms().get(0).type, alarms().get(0).triggerAtTime));
      // When no time remains, or the text does not parse, the key is removed and not left empty.
      enable("[1000]");
      assertFalse(internal.contains(SCHEDULED));
      enable("not json");
      assertFalse(internal.contains(SCHEDULED));
   }
}
