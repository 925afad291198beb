/*
 * A value key for work: ids are equal when their strings are equal, so HashMaps match them by
 * content, and a null value throws.
 */
package model;

public final class WorkId {
   public final String value;

   public WorkId(String value) {
      this.value = value;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof WorkId && ((WorkId) other).value.equals(this.value);
   }

   @Override
   public int hashCode() {
      return this.value.hashCode();
   }
}
