/*
 * Sends a KeyEvent on and reports through the callback whether it was handled.
 */
package input;

import android.view.KeyEvent;

import common.KeyHandledCallback;

public interface KeyEventResponder {
   void sendKeyEvent(KeyEvent event, KeyHandledCallback callback);
}
