/*
 * Forwards audio device changes to MainActivity's method channel. Both callbacks send the same
 * "audioOutputChanged" call, carrying whatever the activity's currentAudioOutput() returns at that
 * moment.
 */
package audiorouting;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import io.melridor.taraneem.MainActivity;

/**
 * Reports the current audio output to the Dart side whenever output devices come or go.
 */
public final class AudioDeviceListener extends AudioDeviceCallback {
   public final MainActivity activity;

   public AudioDeviceListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
      // The device arrays are not read; the activity works out the current output itself, so
      // additions and removals report alike.
      this.activity.channel.invokeMethod("audioOutputChanged", this.activity.currentAudioOutput());
   }

   @Override
   public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
      this.activity.channel.invokeMethod("audioOutputChanged", this.activity.currentAudioOutput());
   }
}
