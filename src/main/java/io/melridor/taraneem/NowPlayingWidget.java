/*
 * Draws a home-screen now-playing widget from values stored in "HomeWidgetPreferences": playback
 * state, title, artist, cover and fallback texts. buildLayout() fills one layout (small or large)
 * and wires its buttons either to media-key broadcasts or to deep links; buildViews() builds both
 * sizes and picks or combines them. onUpdate() and onAppWidgetOptionsChanged() push the views to
 * the widget host, and while the state is "playing" onUpdate() sets an alarm that re-sends the
 * update broadcast three minutes later. onEnabled() reloads stored update times for this class,
 * keeps the future ones and hands them to UpdateScheduler or cancels.
 */
package io.melridor.taraneem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SizeF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import checks.Equality;

import collections.CollectionConversions;
import collections.EmptyItemList;
import collections.MapFactory;

import com.ryanheise.audioservice.MediaButtonReceiver;

import deeplinks.DeepLinkIntents;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pairs.ValuePair;

import scheduling.UpdateScheduler;

import widgets.SizedViews;

public final class NowPlayingWidget extends AppWidgetProvider {

   /**
    * Builds the widget views: size-responsive on Android 12+, otherwise chosen by the minimum height.
    */
   public static RemoteViews buildViews(Context context, SharedPreferences sharedPreferences, Bundle options) {
      // Stays 0 when options are missing, which selects the large layout.
      int minHeight = 0;
      RemoteViews smallViews = buildLayout(context, sharedPreferences, R.layout.widget_np_small, false);
      RemoteViews largeViews = buildLayout(context, sharedPreferences, R.layout.widget_np_large, true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // On Android 12+ both layouts are keyed by size (250x40 and 250x110), so the options
         // bundle is not consulted on this path.
         return SizedViews.fromSizeMap(MapFactory.mapOf(new ValuePair(new SizeF(250.0f, 40.0f), smallViews),
               new ValuePair(new SizeF(250.0f, 110.0f), largeViews)));
      }
      if (options != null) {
         minHeight = options.getInt("appWidgetMinHeight");
      }
      // e.g. minHeight 80 gives the small layout, while 100 or a missing value (0) gives the large
      // one.
      if (1 <= minHeight && minHeight < 100) {
         return smallViews;
      }
      return largeViews;
   }

   public static PendingIntent mediaButtonIntent(Context context, int keyCode) {
      Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
      intent.setComponent(new ComponentName(context, MediaButtonReceiver.class));
      intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
      // The key code is the request code so play/pause and next get distinct PendingIntents; with
      // one shared code, FLAG_UPDATE_CURRENT would merge them and overwrite the KEY_EVENT extra.
      return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
   }

   public static RemoteViews buildLayout(Context context, SharedPreferences sharedPreferences, int layoutId, boolean large) {
      long pid;
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
      String storedState = sharedPreferences.getString("np_state", "empty");
      // Guarantees a non-null state so the later equals() calls cannot throw.
      String state = storedState == null ? "empty" : storedState;
      try {
         // The pid may be stored as a long or an int; getLong() throws on an int value, so
         // getInt() is tried, and any further failure yields -1, which never matches a running pid
         // and so turns "playing" into "paused".
         pid = sharedPreferences.getLong("np_pid", -1L);
      } catch (Throwable unused) {
         try {
            pid = sharedPreferences.getInt("np_pid", -1);
         } catch (Throwable unused2) {
            pid = -1;
         }
      }
      // A "playing" state written by another process is shown as paused
      if (state.equals("playing") && pid != android.os.Process.myPid()) {
         state = "paused";
      }
      String title = sharedPreferences.getString("np_title", null);
      String artist = sharedPreferences.getString("np_artist", null);
      String emptyTitle = sharedPreferences.getString("np_empty_title", null);
      if (emptyTitle == null) {
         emptyTitle = context.getString(R.string.widget_empty_title);
      }
      String emptySub = sharedPreferences.getString("np_empty_sub", null);
      if (emptySub == null) {
         emptySub = context.getString(R.string.widget_empty_sub);
      }
      // A missing or empty title counts as empty even when the state says otherwise, and then the
      // artist line shows the empty subtitle.
      boolean showEmpty = state.equals("empty") || title == null || title.length() == 0;
      // "member" hides the playback controls and makes a tap open the meeting link.
      boolean isMember = state.equals("member");
      String shownTitle = showEmpty ? emptyTitle : title;
      if (showEmpty) {
         artist = emptySub;
      }
      if (artist == null) {
         artist = "";
      }
      remoteViews.setTextViewText(R.id.np_title, shownTitle);
      remoteViews.setTextViewText(R.id.np_artist, artist);
      // At this point an empty artist string is the only case that hides the artist view.
      remoteViews.setViewVisibility(R.id.np_artist, (artist == null || artist.length() == 0) ? View.GONE : View.VISIBLE);
      if (large) {
         String appName = sharedPreferences.getString("np_app_name", null);
         if (appName == null) {
            appName = context.getString(R.string.widget_app_name);
         }
         remoteViews.setTextViewText(R.id.np_header, appName);
      }
      // A full path under "np_cover" takes precedence; otherwise "np_cover_name" is resolved
      // inside the app's files/widget directory.
      String coverPath = sharedPreferences.getString("np_cover", null);
      if (coverPath == null) {
         String coverName = sharedPreferences.getString("np_cover_name", null);
         if (coverName != null) {
            coverPath = new File(new File(context.getFilesDir(), "widget"), coverName).getAbsolutePath();
         } else {
            coverPath = null;
         }
      }
      Bitmap cover = null;
      // No cover is loaded in the empty state; failed decodes and thrown errors leave cover null,
      // which selects the fallback drawable.
      if (!showEmpty && coverPath != null && new File(coverPath).exists()) {
         try {
            Bitmap decoded = BitmapFactory.decodeFile(coverPath);
            if (decoded != null) {
               // Covers larger than 192px are scaled down so that their longer side is 192px
               if (decoded.getWidth() <= 192 && decoded.getHeight() <= 192) {
                  cover = decoded;
               } else {
                  // The aspect ratio is kept, e.g. 400x300 becomes 192x144 and 100x400 becomes 48x192.
                  int side = Math.max(decoded.getWidth(), decoded.getHeight());
                  // Integer division truncates, e.g. 100x333 becomes 57x192.
                  cover = Bitmap.createScaledBitmap(decoded, (decoded.getWidth() * 192) / side, (decoded.getHeight() * 192) / side, true);
               }
            }
         } catch (Throwable unused) {
         }
      }
      if (cover != null) {
         // The density factors cancel, leaving 12 * width / 96 (large) or / 48 (small): a
         // 192px-wide cover gets a 24px radius in the large layout and 48px in the small one.
         float radius = context.getResources().getDisplayMetrics().density * 12.0f * cover.getWidth() / (large ? 96.0f : 48.0f) / context.getResources().getDisplayMetrics().density;
         Bitmap rounded = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         Shader.TileMode tileMode = Shader.TileMode.CLAMP;
         // CLAMP with a rectangle the size of the bitmap means only the corners are cut away.
         paint.setShader(new BitmapShader(cover, tileMode, tileMode));
         new Canvas(rounded).drawRoundRect(new RectF(0.0f, 0.0f, cover.getWidth(), cover.getHeight()), radius, radius, paint);
         remoteViews.setImageViewBitmap(R.id.np_cover, rounded);
      } else {
         remoteViews.setImageViewResource(R.id.np_cover, R.drawable.ic_widget_cover_fallback);
      }
      // Empty state opens the library, member state the meeting, otherwise the now-playing screen.
      Uri uri = Uri.parse(showEmpty ? "taraneem://library" : isMember ? "taraneem://meeting" : "taraneem://now-playing");
      remoteViews.setOnClickPendingIntent(R.id.np_root, DeepLinkIntents.forUri(context, uri));
      boolean isPlaying = state.equals("playing");
      remoteViews.setImageViewResource(R.id.np_play, isPlaying ? R.drawable.ic_widget_pause : R.drawable.ic_widget_play);
      remoteViews.setContentDescription(R.id.np_play, context.getString(isPlaying ? R.string.widget_pause : R.string.widget_play));
      remoteViews.setViewVisibility(R.id.np_controls, isMember ? View.GONE : View.VISIBLE);
      remoteViews.setViewVisibility(R.id.np_next, showEmpty ? View.GONE : View.VISIBLE);
      if (showEmpty) {
         // In the empty state the play button opens the library instead of sending a media key,
         // and next is hidden.
         remoteViews.setOnClickPendingIntent(R.id.np_play, DeepLinkIntents.forUri(context, Uri.parse("taraneem://library")));
      } else {
         remoteViews.setOnClickPendingIntent(R.id.np_play, mediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
         remoteViews.setOnClickPendingIntent(R.id.np_next, mediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_NEXT));
      }
      return remoteViews;
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
      // Uses the same preferences file as onUpdate(), so a resize redraws from the same stored
      // state.
      SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
      appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, sharedPreferences, bundle));
   }

   @Override
   public final void onEnabled(Context context) {
      Iterable scheduledTimes;
      super.onEnabled(context);
      String name = getClass().getName();
      // The key is "scheduledUpdates." plus the class name, e.g.
      // "scheduledUpdates.io.melridor.taraneem.NowPlayingWidget".
      String storedTimesJson = context.getSharedPreferences("InternalHomeWidgetPreferences", Context.MODE_PRIVATE).getString("scheduledUpdates.".concat(name), null);
      Iterable noTimes = EmptyItemList.INSTANCE;
      if (storedTimesJson != null) {
         try {
            // Malformed JSON, or any entry getLong() cannot read, discards the whole list, which
            // leads to cancelUpdates().
            JSONArray jsonArray = new JSONArray(storedTimesJson);
            ArrayList storedTimes = new ArrayList();
            int length = jsonArray.length();
            for (int index = 0; index < length; index++) {
               storedTimes.add(Long.valueOf(jsonArray.getLong(index)));
            }
            scheduledTimes = CollectionConversions.copyOf(storedTimes);
         } catch (JSONException unused) {
            scheduledTimes = noTimes;
         }
      } else {
         scheduledTimes = noTimes;
      }
      long now = System.currentTimeMillis();
      ArrayList futureTimes = new ArrayList();
      for (Object time : scheduledTimes) {
         // Times at or before now are dropped.
         if (((Number) time).longValue() > now) {
            futureTimes.add(time);
         }
      }
      if (futureTimes.isEmpty()) {
         UpdateScheduler.cancelUpdates(context, name);
      } else {
         // Only the remaining future times are saved back before they are scheduled.
         UpdateScheduler.saveUpdates(context, name, futureTimes);
         UpdateScheduler.scheduleUpdates(context, name, futureTimes);
      }
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
      for (int appWidgetId : appWidgetIds) {
         // Each widget is built with its own options bundle, so the pre-Android 12 size choice is
         // per widget.
         appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, sharedPreferences, appWidgetManager.getAppWidgetOptions(appWidgetId)));
      }
      // While playing, refresh the widgets again in three minutes
      if (Equality.areEqual(sharedPreferences.getString("np_state", "empty"), "playing")) {
         try {
            AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManagerInstance.getAppWidgetIds(new ComponentName(context, NowPlayingWidget.class));
            if (widgetIds.length != 0) {
               Intent intent = new Intent(context, NowPlayingWidget.class);
               intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
               intent.putExtra("appWidgetIds", widgetIds);
               // The fixed request code 7126 with FLAG_UPDATE_CURRENT yields the same
               // PendingIntent on every call, so set() replaces the pending alarm rather than
               // adding another; ELAPSED_REALTIME does not wake the device, and 180000 ms is three
               // minutes.
               PendingIntent broadcast = PendingIntent.getBroadcast(context, 7126, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               ((AlarmManager) context.getSystemService("alarm")).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 180000L, broadcast);
            }
         } catch (Throwable unused) {
         }
      }
   }
}
