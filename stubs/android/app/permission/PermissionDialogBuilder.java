// Stand-in for a runtime-permission helper: asks for permissions, then runs the listener with the outcome.
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import app.dispatch.ActionRunner;
import view.ViewHost;

public class PermissionDialogBuilder {
    public static final int REQUEST_CODE = 0x5045;
    private static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    public final Activity activity;
    public ActionRunner listener;
    public String message;
    public String[] permissions;

    // The activity must be a ViewHost, which passes the answer back to onResult.
    public PermissionDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (allGranted()) {
            listener.runForced();
            return;
        }
        ((ViewHost) activity).pendingPermission = this;
        // The overlay grant lives in a settings screen; the rest use the runtime dialog.
        if (contains(OVERLAY) && !isGranted(OVERLAY)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    // Called by ViewHost when the request comes back.
    public void onResult() {
        if (allGranted()) {
            listener.runForced();
            return;
        }
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        listener.run();
    }

    private boolean contains(String permission) {
        for (String p : permissions) {
            if (permission.equals(p)) {
                return true;
            }
        }
        return false;
    }

    private boolean allGranted() {
        for (String p : permissions) {
            if (!isGranted(p)) {
                return false;
            }
        }
        return true;
    }

    private boolean isGranted(String permission) {
        if (OVERLAY.equals(permission)) {
            return Settings.canDrawOverlays(activity);
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
