// Stand-in for the Flutter engine's host activity, which is not part of this app.
package activities;

import android.app.Activity;

public class HostActivity extends Activity {
}
