/*
 * Builds insertion-ordered maps from pairs and sizes them up front, so filling them does not
 * rehash.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import pairs.ValuePair;

public final class MapFactory {
   /**
    * Keeps the pairs in the order given; a later pair with the same key replaces the earlier value.
    */
   public static Map mapOf(ValuePair... pairs) {
      LinkedHashMap map = new LinkedHashMap<>(capacityFor(pairs.length));
      for (ValuePair pair : pairs) {
         map.put(pair.first, pair.second);
      }
      return map;
   }

   /**
    * A HashMap capacity that holds expectedSize entries at the default load factor of 0.75
    * without rehashing.
    */
   public static int capacityFor(int expectedSize) {
      // Example: 2 expected entries give capacity 3, and 10 give (int)(10 / 0.75 + 1) = (int)14.33
      // = 14; no pairs give 1.
      if (expectedSize < 3) {
         return expectedSize + 1;
      }
      return (int) (expectedSize / 0.75f + 1.0f);
   }
}
