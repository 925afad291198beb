/*
 * Carries the context and task scope that a plugin call needs, and performs the share itself.
 */
package plugin;

import android.content.Context;
import android.content.Intent;

import context.TaskScope;

import java.util.Map;

public final class PluginScope {
   public final Context context;
   public final TaskScope scope;

   public PluginScope(Context context, TaskScope scope) {
      this.context = context;
      this.scope = scope;
   }

   /**
    * Opens the system share sheet with the arguments' text and subject.
    */
   public void share(Map arguments) {
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
      // A missing key gives a null extra; a value that is not a String throws ClassCastException,
      // which ShareAction reports as a failed share.
      send.putExtra(Intent.EXTRA_TEXT, (String) arguments.get("text"));
      send.putExtra(Intent.EXTRA_SUBJECT, (String) arguments.get("subject"));
      // createChooser puts send into an ACTION_CHOOSER intent as EXTRA_INTENT, which is where the
      // test reads the text and subject back.
      Intent chooser = Intent.createChooser(send, null);
      // The context may be the application, which needs a new task to start an activity.
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(chooser);
   }
}
