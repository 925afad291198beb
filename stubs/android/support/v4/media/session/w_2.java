// Stand-in for the Flutter engine's message channel: the other side sets handler to answer messages.
package android.support.v4.media.session;

import callbacks.CallbackAdapter;

import java.util.function.Function;

public final class w_2 {
   public Function<Object, Object> handler;

   public void X(Object message, CallbackAdapter reply) {
      Function<Object, Object> handler = this.handler;
      // With nobody listening on the other side, the answer is null.
      reply.reply(handler == null ? null : handler.apply(message));
   }
}
