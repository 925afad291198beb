/*
 * Receives the handled flag for a key event; CallbackAdapter kind 17 calls it.
 */
package common;

public interface KeyHandledCallback {
   void onHandled(boolean handled);
}
