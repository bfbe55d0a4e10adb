package actions;

import android.app.Activity;

import app.crc.CrcManager;
import app.dialog.ChoiceCallback;
import app.dialog.ScreenController;
import app.dispatch.ActionRunner;
import app.permission.PermissionDialogBuilder;
import app.altevo.vltk1m.main.MainActivity;
import listeners.InstallDialogListener;

/**
 * Answers a dialog by mode. Mode 3: manager is the AutoLogin CrcManager, and the overlay
 * permission is asked for. Mode 4: manager is an InstallDialogListener, and the folder picker
 * opens. Mode 6: manager is the ScreenController; 2 writes the files into the chosen folder, 3
 * lets the user choose the folder again.
 */
public final class DialogActionListener implements ChoiceCallback {
    public final int mode;
    public final Object manager;

    public DialogActionListener(int mode, Object manager) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onChoice(int choice) {
        switch (mode) {
            case 3:
                PermissionDialogBuilder permissionDialog = new PermissionDialogBuilder((Activity) ((CrcManager) manager).context);
                permissionDialog.listener = new ActionRunner(0, this);
                permissionDialog.permissions = new String[]{"android.permission.SYSTEM_ALERT_WINDOW"};
                permissionDialog.show();
                return;
            case 4:
                MainActivity.launchFolderPicker(((InstallDialogListener) manager).activity);
                return;
            case 6:
                ScreenController screen = (ScreenController) manager;
                if (choice == 2) {
                    CrcManager.copyAllResources(screen.context, (String) screen.app.storage.path);
                    screen.app.installer.checkAppInstalled(false);
                } else if (choice == 3) {
                    screen.app.startInstall("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m");
                }
                return;
            default:
        }
    }
}
