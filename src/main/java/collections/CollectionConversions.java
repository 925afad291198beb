/*
 * Copies any collection into a new mutable ArrayList, in its iteration order.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionConversions {
   public static List copyOf(Collection collection) {
      return new ArrayList<>(collection);
   }
}
