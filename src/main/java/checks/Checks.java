/*
 * Throws the standard state or argument exception with the given message; neither method returns
 * normally.
 */
package checks;

public final class Checks {
   public static void stateError(String message) {
      throw new IllegalStateException(message);
   }

   public static void argumentError(String message) {
      throw new IllegalArgumentException(message);
   }
}
