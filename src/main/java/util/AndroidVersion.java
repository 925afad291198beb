/*
 * The device's API level, read once when the class loads.
 */
package util;

import android.os.Build;

public final class AndroidVersion {
   public static final int SDK_INT = Build.VERSION.SDK_INT;
}
