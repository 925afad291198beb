/*
 * Runs the app once inside Robolectric from a plain main and prints what it produced: the channel
 * reports logged by the stub, and the placed widget's title, artist and play button. Up to three
 * arguments reach the nested test through system properties, because JUnitCore takes only the test
 * class and no arguments. The exit code is 0 only when that test passed.
 */
package io.melridor.taraneem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric as its host would: starts it from the launcher, writes the
 * now-playing values given as state, title and artist, and places one widget.
 */
public final class Start {
   public static void main(String[] args) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
      // Arguments past the third are ignored; a missing one leaves its property unset.
      for (int index = 0; index < args.length && index < 3; index++) {
         System.setProperty("start.np_" + new String[]{"state", "title", "artist"}[index], args[index]);
      }
      // Runs Run in this JVM, then prints the stack trace of each failure.
      Result result = JUnitCore.runClasses(Run.class);
      result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
      // Robolectric leaves its main looper thread running.
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @RunWith(RobolectricTestRunner.class)
   public static final class Run {
      @Test
      public void start() throws Exception {
         Application app = RuntimeEnvironment.getApplication();
         // The launch activity comes from the manifest and must be MainActivity or a subclass of
         // it; otherwise asSubclass throws.
         Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
         Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup();
         // What the Dart side writes while a song plays.
         SharedPreferences.Editor editor = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit().putLong("np_pid", Process.myPid());
         for (String key : new String[]{"np_state", "np_title", "np_artist"}) {
            // An unset property gives null, and putString with null removes that key.
            editor.putString(key, System.getProperty("start." + key));
         }
         // Committed before the widget is placed, so its first update reads these values.
         editor.commit();
         ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
         View widget = launcher.getViewFor(launcher.createWidget(NowPlayingWidget.class, R.layout.widget_np_small));
         // Includes the audioOutputChanged report sent during the activity's setup.
         ShadowLog.getLogsForTag("ChannelHandle").forEach(log -> System.out.println("channel: " + log.msg));
         System.out.println("widget title: " + ((TextView) widget.findViewById(R.id.np_title)).getText());
         System.out.println("widget artist: " + ((TextView) widget.findViewById(R.id.np_artist)).getText());
         System.out.println("widget play button: " + widget.findViewById(R.id.np_play).getContentDescription());
      }
   }
}
