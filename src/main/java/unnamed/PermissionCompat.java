package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionCompat {
    /**
     * Granted below API 23, where permissions are granted at install.
     */
    public static int checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) return PackageManager.PERMISSION_GRANTED;
        return context.checkSelfPermission(permission);
    }
}
