/*
 * Completes a share's pending Dart call once the share attempt ends. The ShareResultManager in the
 * holder's secondary records which caller is waiting and whether it has been answered.
 */
package functions;

import app.core.ResourceHolder;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import embedding.CallResult;

import share.ShareResultManager;

public final class ShareCallback {
   public final ResourceHolder holder;
   public final CallResult result;

   public ShareCallback(int kind, ResourceHolder holder, CallResult result) {
      this.holder = holder;
      this.result = result;
   }

   /**
    * Answers the share's caller once, with the chosen target or the failure. A caller that a later
    * share has already answered and replaced gets nothing more.
    */
   public void invoke(Throwable failure) {
      ShareResultManager manager = (ShareResultManager) this.holder.secondary;
      // compareAndSet turns calledBack from false to true atomically, so when two invocations race
      // for the same caller only one answers; a flag that is already true means the caller was
      // answered.
      if (manager.callback != this.result || !manager.calledBack.compareAndSet(false, true)) {
         return;
      }
      if (failure == null) {
         // Sends whatever SharePlusPendingIntent.result holds at the moment the share finishes.
         this.result.success(SharePlusPendingIntent.result);
      } else {
         this.result.error("Share failed", failure.getMessage(), null);
      }
   }
}
