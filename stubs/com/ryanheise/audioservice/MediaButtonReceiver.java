// Stand-in for the audio_service plugin's media button receiver, which is not part of this app.
package com.ryanheise.audioservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      // Hands the key straight to AudioManager instead of to the plugin's media service.
      if (event != null) {
         ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).dispatchMediaKeyEvent(event);
      }
   }
}
