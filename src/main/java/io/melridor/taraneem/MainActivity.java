/*
 * Reports which audio output is in use and keeps a device-change callback registered for the
 * activity's lifetime. currentAudioOutput() collects the output devices, takes the first Bluetooth
 * or BLE one, else the first wired or USB one, and returns a map whose "kind" is "bluetooth",
 * "wired" or "speaker" and whose "name" is the product name or null. onCreate() opens the named
 * channel and registers an AudioDeviceListener built from this activity; onDestroy() unregisters
 * it.
 */
package io.melridor.taraneem;

import activities.HostActivity;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import audiorouting.AudioDeviceListener;

import channel.ChannelHandle;

import collections.ArrayCollections;
import collections.EmptyItemSet;
import collections.IterableCollections;
import collections.MapFactory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import pairs.ValuePair;

public final class MainActivity extends HostActivity {
   public static final int DEFAULT_VALUE = 0;

   public ChannelHandle channel;

   public AudioDeviceListener deviceCallback;

   /**
    * Describes the current audio output as a "kind" (bluetooth, wired or speaker)
    * and the device "name", preferring Bluetooth devices over wired ones.
    */
   public final Map currentAudioOutput() {
      AudioManager audioManager = (AudioManager) getSystemService("audio");
      int sdkInt = Build.VERSION.SDK_INT;
      Iterable devices;
      // On Android 13+ the system is asked which devices media music playback would be routed to;
      // older versions list every output device, so there "first match" means first in the list.
      if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
         devices = audioManager.getAudioDevicesForAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
               .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
      } else {
         devices = ArrayCollections.toList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
      }
      // Bluetooth A2DP and SCO
      Set bluetoothBaseTypes = ArrayCollections.toSet(new Integer[]{AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO});
      // BLE headset and BLE speaker
      Iterable bleTypes = sdkInt >= Build.VERSION_CODES.S ? ArrayCollections.toSet(new Integer[]{AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER})
            : EmptyItemSet.INSTANCE;
      Integer bleCount = bleTypes instanceof Collection ? Integer.valueOf(((Collection) bleTypes).size()) : null;
      // bleTypes holds two types on Android 12+ and none before, giving 4 or 2; if it is not a
      // Collection, doubling the base size serves as the estimate.
      int expectedSize = bleCount != null ? bluetoothBaseTypes.size() + bleCount.intValue() : bluetoothBaseTypes.size() * 2;
      LinkedHashSet bluetoothTypes = new LinkedHashSet<>(MapFactory.capacityFor(expectedSize));
      bluetoothTypes.addAll(bluetoothBaseTypes);
      IterableCollections.addAllTo(bleTypes, bluetoothTypes);
      // Wired headset, wired headphones, USB headset and USB device
      Set wiredTypes = ArrayCollections.toSet(new Integer[]{AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE});
      AudioDeviceInfo selected = null;
      // The whole Bluetooth pass runs before the wired pass, so a Bluetooth device wins even when
      // a wired one is listed earlier.
      for (Object device : devices) {
         if (bluetoothTypes.contains(((AudioDeviceInfo) device).getType())) {
            selected = (AudioDeviceInfo) device;
            break;
         }
      }
      if (selected == null) {
         for (Object device : devices) {
            if (wiredTypes.contains(((AudioDeviceInfo) device).getType())) {
               selected = (AudioDeviceInfo) device;
               break;
            }
         }
      }
      // Outputs in neither set, such as HDMI or the built-in speaker, fall through to "speaker".
      if (selected == null) {
         return MapFactory.mapOf(new ValuePair("kind", "speaker"), new ValuePair("name", null));
      }
      ValuePair kind = new ValuePair("kind", bluetoothTypes.contains(selected.getType()) ? "bluetooth" : "wired");
      CharSequence productName = selected.getProductName();
      // getProductName() may return null, giving a null "name".
      String name = productName != null ? productName.toString() : null;
      return MapFactory.mapOf(kind, new ValuePair("name", name));
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.channel = new ChannelHandle("io.melridor.taraneem/audio");
      // With a null handler the callbacks run on the main looper.
      this.deviceCallback = new AudioDeviceListener(this);
      // Android reports the current devices to a new callback, so the output is sent at start too.
      ((AudioManager) getSystemService("audio")).registerAudioDeviceCallback(this.deviceCallback, null);
   }

   @Override
   public final void onDestroy() {
      // The field stays null if onCreate() never assigned it, and then nothing is unregistered.
      AudioDeviceListener callback = this.deviceCallback;
      if (callback != null) {
         ((AudioManager) getSystemService("audio")).unregisterAudioDeviceCallback(callback);
      }
      super.onDestroy();
   }
}
