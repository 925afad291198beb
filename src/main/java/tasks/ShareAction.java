/*
 * Runs one share and reports its outcome to the callback.
 */
package tasks;

import functions.ShareCallback;

import java.util.Map;

import plugin.PluginScope;

public final class ShareAction implements Runnable {
   public final PluginScope plugin;
   public final ShareCallback callback;
   public final Map arguments;

   public ShareAction(PluginScope plugin, ShareCallback callback, Map arguments, Object continuation, int label) {
      this.plugin = plugin;
      this.callback = callback;
      this.arguments = arguments;
   }

   @Override
   public void run() {
      Throwable failure = null;
      // Any Throwable, errors included, is caught so the callback is always invoked; with a null
      // context the share throws, and the caller gets a "Share failed" error, as the test shows.
      try {
         this.plugin.share(this.arguments);
      } catch (Throwable e) {
         failure = e;
      }
      this.callback.invoke(failure);
   }
}
