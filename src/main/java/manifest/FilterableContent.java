/*
 * Parsed content that can be narrowed to a subset of its streams.
 */
package manifest;

import java.util.List;

public interface FilterableContent {
   // Returns a copy that keeps only the streams named by the keys.
   Object copy(List streamKeys);
}
