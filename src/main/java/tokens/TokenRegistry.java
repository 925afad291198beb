/*
 * Maps each WorkId to exactly one StartToken.
 */
package tokens;

import background.StartToken;

import java.util.HashMap;
import java.util.Map;

import model.WorkId;

/**
 * The start tokens of running work, one per work id. Callers synchronize access.
 */
public final class TokenRegistry {
   public final Map<WorkId, StartToken> tokens = new HashMap<>();

   public StartToken tokenFor(WorkId id) {
      // Returns the stored token for an equal id, or creates and stores a new one, so equal ids
      // always share one token.
      return this.tokens.computeIfAbsent(id, StartToken::new);
   }

   /**
    * Returns null when no token is held for the id.
    */
   public StartToken remove(WorkId id) {
      return this.tokens.remove(id);
   }
}
