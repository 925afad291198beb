/*
 * The test expects serialization as scheme and value, each null-terminated, then duration and id
 * as longs, then the data.
 */
package metadata;

public final class EventEntry {
   public final String scheme;
   public final String value;
   public final long duration;
   public final long id;
   public final byte[] data;

   public EventEntry(String scheme, String value, long duration, long id, byte[] data) {
      this.scheme = scheme;
      this.value = value;
      this.duration = duration;
      this.id = id;
      this.data = data;
   }
}
