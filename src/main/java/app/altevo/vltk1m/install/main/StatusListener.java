/*
 * Answers the installer dialog's choices 4 to 7 by acting on the owning MainActivity. Choices 4
 * and 6 open the game's Res folder in a file manager through two URIs tried in opposite orders.
 * Choice 5 opens the documents UI in split mode, and choice 7 opens the manual install guide link.
 * Any other value does nothing.
 */
package app.altevo.vltk1m.install.main;

import android.content.ComponentName;

import app.dialog.ChoiceCallback;
import app.dialog.MessageDialog;
import app.altevo.vltk1m.main.MainActivity;

import app.storage.StorageUtils;

import listeners.FacebookLinkListener;
import listeners.FacebookListener;
import listeners.SetupController;

public final class StatusListener implements ChoiceCallback {
    public final ResourceInstaller installer;

    public StatusListener(ResourceInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onChoice(int i) {
        if (i == 4) {
            MainActivity mainActivity = (MainActivity) this.installer.controller.context;
            // The fixed primary-storage URI is tried first, and the stored target URI is tried
            // only if that succeeds. The help dialog appears when either attempt fails, so both
            // must open for the dialog to stay hidden.
            if (!mainActivity.openFileManager("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles%2FRes", true) || !mainActivity.openFileManager(StorageUtils.toDocumentUri(mainActivity.controller.prefs.getTargetUri() + "%2FRes"), false)) {
                MessageDialog.showAgreeDialog("Không thể mở được app Files/Tệp. Vui lòng liên hệ với GameMate để được trợ giúp!", new FacebookLinkListener(mainActivity));
            }
        } else if (i == 5) {
            MainActivity mainActivity2 = (MainActivity) this.installer.controller.context;
            // All three component names are tried in turn, whatever each call returns.
            mainActivity2.launchFileManagerSplit(new ComponentName("com.google.android.documentsui", "com.android.documentsui.files.FilesActivity"));
            mainActivity2.launchFileManagerSplit(new ComponentName("com.android.documentsui", "com.android.documentsui.files.FilesActivity"));
            mainActivity2.launchFileManagerSplit(new ComponentName("com.android.documentsui", "com.android.documentsui.FilesActivity"));
        } else if (i == 6) {
            MainActivity mainActivity3 = (MainActivity) this.installer.controller.context;
            // Same check as choice 4 with the two URIs in reverse order, and with FacebookListener
            // on the help dialog instead.
            if (!mainActivity3.openFileManager(StorageUtils.toDocumentUri(mainActivity3.controller.prefs.getTargetUri() + "%2FRes"), false) || !mainActivity3.openFileManager("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles%2FRes", true)) {
                MessageDialog.showAgreeDialog("Không thể mở được app Files/Tệp. Vui lòng liên hệ với GameMate để được trợ giúp!", new FacebookListener(mainActivity3));
            }
        } else if (i == 7) {
            SetupController setupController = this.installer.controller;
            // Relies on AppConfig.build() having run. Otherwise getSupportLinks() returns null and
            // this chain throws.
            StorageUtils.openUrl(setupController.context, setupController.config.getSupportLinks().getManualInstallGuide().getUrl());
        }
    }
}
