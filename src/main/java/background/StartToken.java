/*
 * Wraps a WorkId; TokenRegistry keeps one instance per id.
 */
package background;

import model.WorkId;

public final class StartToken {
   public final WorkId id;

   public StartToken(WorkId id) {
      this.id = id;
   }
}
