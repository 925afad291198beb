// Stand-in for the Flutter engine's method channel to the app's Dart side: it only logs each call.
package channel;

import android.util.Log;

public final class ChannelHandle {
   public final String name;

   public ChannelHandle(String name) {
      this.name = name;
   }

   public void invokeMethod(String method, Object arguments) {
      Log.i("ChannelHandle", this.name + " " + method + " " + arguments);
   }
}
