/*
 * Adds every element of any Iterable to a collection, one add per element, in iteration order.
 */
package collections;

import java.util.Collection;

public final class IterableCollections {
   public static void addAllTo(Iterable elements, Collection destination) {
      for (Object element : elements) {
         destination.add(element);
      }
   }
}
