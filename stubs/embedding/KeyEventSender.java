// Stand-in for the Flutter engine's key event channel, which is not part of this app.
package embedding;

public final class KeyEventSender {
   public final MessageChannel channel;

   public KeyEventSender(MessageChannel channel) {
      this.channel = channel;
   }
}
