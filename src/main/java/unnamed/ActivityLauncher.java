/*
 * Starts an activity and logs a warning, instead of throwing, when no activity handles the intent.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityLauncher {
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ActivityLauncher", "No activity for " + intent);
        }
    }
}
