/*
 * Shared between share calls and the callbacks that end them.
 */
package share;

import embedding.CallResult;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the caller of the share in progress. calledBack is true while no caller waits for an answer.
 */
public final class ShareResultManager {
   /**
    * Starts as true, so nothing is answered before a share records its caller.
    */
   public final AtomicBoolean calledBack = new AtomicBoolean(true);
   public CallResult callback;
}
