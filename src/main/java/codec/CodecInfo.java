/*
 * Holds a codec name; the test expects the created codec to report that same name.
 */
package codec;

public final class CodecInfo {
   public final String name;

   public CodecInfo(String name) {
      this.name = name;
   }
}
