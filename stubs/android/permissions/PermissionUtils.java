// Stand-in for a permission check helper: tells whether a permission still has to be granted.
package permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean needsPermission(Context c, String permission) {
        // The overlay grant is not a runtime permission, so it has its own check.
        if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            return !Settings.canDrawOverlays(c);
        }
        return c.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
