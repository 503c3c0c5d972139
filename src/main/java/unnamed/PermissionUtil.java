/*
 * Runtime permission calls that do nothing below API 23: there is no rationale to show and no
 * request is made.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

public class PermissionUtil {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) activity.requestPermissions(permissions, requestCode);
    }
}
