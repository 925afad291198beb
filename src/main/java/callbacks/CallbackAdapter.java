/*
 * Routes one reply to a target that the kind selects, so one class can end two reply chains.
 */
package callbacks;

import common.KeyHandledCallback;

import java.util.Map;

/**
 * Adapts a reply from the Dart side. Kind 1 reads "handled" from the reply map, false when there
 * is no answer, and hands it to the adapter in target; kind 17 hands that boolean to the key
 * event's callback.
 */
public final class CallbackAdapter {
   public final int kind;
   public final Object target;

   public CallbackAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public void reply(Object answer) {
      // Kind 17 takes the answer itself as the boolean; every other kind reads it as a reply map.
      if (this.kind == 17) {
         ((KeyHandledCallback) this.target).onHandled((Boolean) answer);
         return;
      }
      // A null answer counts as not handled, and so does a missing or non-true "handled" entry,
      // because only Boolean.TRUE matches.
      Object handled = answer == null ? null : ((Map) answer).get("handled");
      ((CallbackAdapter) this.target).reply(Boolean.TRUE.equals(handled));
   }
}
