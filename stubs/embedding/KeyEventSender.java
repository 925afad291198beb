// Stand-in for the Flutter engine's key event channel, which is not part of this app.
package embedding;

import android.support.v4.media.session.w_2;

public final class KeyEventSender {
   public final w_2 channel;

   public KeyEventSender(w_2 channel) {
      this.channel = channel;
   }
}
