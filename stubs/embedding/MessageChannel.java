// Stand-in for the Flutter engine's message channel: the other side sets handler to answer messages.
package embedding;

import callbacks.CallbackAdapter;

import java.util.function.Function;

public final class MessageChannel {
   public Function<Object, Object> handler;

   public void send(Object message, CallbackAdapter reply) {
      Function<Object, Object> handler = this.handler;
      // With nobody listening on the other side, the answer is null.
      reply.reply(handler == null ? null : handler.apply(message));
   }
}
