/*
 * Drives the resource version check through two installer callbacks. onResult receives the root
 * config URL and starts either an auto-update SetupTask or installer.checkVersion(true).
 * onDownloadFinished parses the downloaded resource config and compares the installed patch
 * version with it. It then collects every local data file that is missing or has the wrong MD5,
 * and ends by calling installer.finish with a status or by starting downloads. Status 4 means no
 * URL or an installed version of -1. Status 5 means the install is older and 6 that it is newer.
 * Status 2 means no data or a parse failure, 1 that files are pending, and 0 that nothing is
 * pending.
 */
package app.altevo.vltk1m.install.main;

import support.PermissionUtils;

import app.callback.StringCallback;
import app.datafiles.DataFiles;
import app.storage.StorageUtils;

import download.DownloadCallback;

import listeners.SetupController;

import R.SetupTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public final class VersionChecker implements StringCallback, DownloadCallback {
    public final ResourceInstaller installer;
    public final boolean autoUpdate;

    public VersionChecker(ResourceInstaller installer, boolean autoUpdate) {
        this.installer = installer;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onResult(String rootConfigUrl) {
        if (rootConfigUrl == null) {
            installer.finish(4);
            return;
        }
        SetupController controller = installer.controller;
        // The data path is stored on the installer before either branch, since both continue from
        // installer state.
        installer.dataPath = (String) controller.storage.path;
        if (this.autoUpdate && controller.hasStorageAccess()) {
            // The task gets next step -1 and is run with the local and data directories as its two
            // arguments.
            new SetupTask(new DownloadTask(installer, true, -1)).execute(new String[]{installer.localDir, installer.dataPath});
        } else {
            installer.checkVersion(true);
        }
    }

    @Override
    public void onDownloadFinished(ByteArrayOutputStream byteArrayOutputStream) {
        // The pending list is replaced on every download, so earlier results never carry over.
        installer.pendingFiles = new ArrayList<>();
        if (byteArrayOutputStream != null) {
            installer.resourceConfig = null;
            try {
                installer.resourceConfig = StorageUtils.gson.fromJson(byteArrayOutputStream.toString(), ResourceConfig.class);
                installer.resourceConfig.build();
                installer.installedVersion = installer.controller.storage.readPatchVersion();
                // Versions are enforced only with storage access. Without it, the supported
                // version is only logged and the file scan goes ahead.
                if (installer.controller.hasStorageAccess()) {
                    int version = installer.installedVersion;
                    if (version == -1) {
                        installer.finish(4);
                        return;
                    }
                    // For example, an installed version of 12 against a config version of 13
                    // finishes with 5.
                    if (version < installer.resourceConfig.getGameVersion()) {
                        installer.finish(5);
                        return;
                    }
                    if (installer.installedVersion > installer.resourceConfig.getGameVersion()) {
                        installer.finish(6);
                        return;
                    }
                } else {
                    PermissionUtils.appendLog(installer.controller.context, "Phiên bản Game được hỗ trợ Auto: " + installer.resourceConfig.getGameVersion());
                }
            } catch (Exception e3) {
                installer.finish(2);
                return;
            }
            // Queue every data file that is missing or whose MD5 differs from the config
            int index = 0;
            while (true) {
                String[] fileNames = DataFiles.fileNames[0];
                if (index >= fileNames.length) {
                    break;
                }
                String fileName = fileNames[index];
                String localPath = installer.localDir + "/" + fileName;
                String localMd5 = null;
                try {
                    // A missing or unreadable file leaves localMd5 null.
                    localMd5 = StorageUtils.md5Hex(new FileInputStream(new File(localPath)));
                } catch (Exception e) {
                }
                String expectedMd5 = installer.resourceConfig.getMD5(fileName);
                // A missing local file is always queued. A present file is queued only if the
                // config lists an MD5 for it and that MD5 differs, so files absent from the config
                // are kept as they are.
                if (localMd5 == null || (expectedMd5 != null && !localMd5.equals(expectedMd5))) {
                    installer.pendingFiles.add(fileName);
                }
                index++;
            }
            if (!this.autoUpdate) {
                // Without auto update, the outcome is only reported and nothing is downloaded.
                installer.finish(installer.pendingFiles.size() != 0 ? 1 : 0);
                return;
            }
            if (installer.pendingFiles.size() == 0) {
                installer.resetInfo();
                return;
            }
            // Downloads start at index 0 of pendingFiles.
            installer.downloadItem(0);
            return;
        }
        // A null download finishes with status 2.
        installer.finish(2);
    }
}
