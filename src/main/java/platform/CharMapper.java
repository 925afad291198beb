/*
 * Keeps state between calls, so codes must arrive in the order they were typed.
 */
package platform;

import android.view.KeyCharacterMap;

/**
 * Turns the code points of key events into characters, combining a dead key such as an accent
 * with the character typed after it.
 */
public final class CharMapper {
   /**
    * The pending accent, or 0 when there is none; it lasts across calls until the next character
    * uses it.
    */
   private int deadChar;

   public Character combine(int codePoint) {
      if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
         // The dead key itself is reported as its accent and kept for the next character.
         this.deadChar = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
         return (char) this.deadChar;
      }
      if (this.deadChar != 0) {
         // Example: after the acute dead key, 'e' combines to 'é' and the pending accent is
         // cleared, so a second 'e' stays 'e'.
         int combined = KeyCharacterMap.getDeadChar(this.deadChar, codePoint);
         this.deadChar = 0;
         // Without a combined form the character stays as it was typed.
         if (combined != 0) {
            return (char) combined;
         }
      }
      return (char) codePoint;
   }
}
