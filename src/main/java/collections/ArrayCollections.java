/*
 * toList returns a fixed-size view backed by the array; toSet copies the array, dropping
 * duplicates but keeping first-seen order.
 */
package collections;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ArrayCollections {
   public static <T> List<T> toList(T[] array) {
      return Arrays.asList(array);
   }

   public static <T> Set<T> toSet(T[] array) {
      return new LinkedHashSet<>(Arrays.asList(array));
   }
}
