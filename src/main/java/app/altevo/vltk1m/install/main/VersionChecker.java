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

/**
 * Drives the version and file check: first the config URL callback, then the downloaded config.
 */
public final class VersionChecker implements StringCallback, DownloadCallback {
    public final ResourceInstaller installer;
    public final boolean autoUpdate;

    public VersionChecker(ResourceInstaller installer, boolean autoUpdate) {
        this.installer = installer;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onResult(String rootConfigUrl) {
        ResourceInstaller installer = this.installer;
        // A missing config URL ends with error code 4.
        if (rootConfigUrl == null) {
            installer.finishWithError(4);
            return;
        }
        SetupController controller = installer.controller;
        installer.dataPath = (String) controller.storage.path;
        // Only auto-update with storage access downloads the config. Otherwise checkVersion runs
        // directly.
        if (this.autoUpdate && controller.hasStorageAccess()) {
            new SetupTask(new DownloadTask(installer, true, -1)).execute(new String[]{installer.resourceUrl, installer.dataPath});
        } else {
            installer.checkVersion(true);
        }
    }

    @Override
    public void onDownloadFinished(ByteArrayOutputStream byteArrayOutputStream) {
        ResourceInstaller installer = this.installer;
        installer.getClass();
        // Reset first so each run starts from an empty queue.
        installer.pendingFiles = new ArrayList<>();
        if (byteArrayOutputStream != null) {
            installer.resourceConfig = null;
            int i;
            int i3;
            try {
                installer.resourceConfig = StorageUtils.gson.fromJson(byteArrayOutputStream.toString(), ResourceConfig.class);
                installer.resourceConfig.build();
                // Here pendingCount holds the installed patch version read from storage, not a
                // file count.
                installer.pendingCount = installer.controller.storage.readPatchVersion();
                if (installer.controller.hasStorageAccess()) {
                    int version = installer.pendingCount;
                    // -1 means the version could not be read. With storage access, only an exact
                    // match with the config's game version continues: 5 if the installed version
                    // is older, 6 if it is newer.
                    if (version == -1) {
                        installer.finishWithError(4);
                        return;
                    }
                    if (version < installer.resourceConfig.getGameVersion()) {
                        installer.finishWithError(5);
                        return;
                    }
                    if (installer.pendingCount > installer.resourceConfig.getGameVersion()) {
                        installer.finishWithError(6);
                        return;
                    }
                } else {
                    PermissionUtils.appendLog(installer.controller.context, "Phiên bản Game được hỗ trợ Auto: " + installer.resourceConfig.getGameVersion());
                }
                i = 0;
                i3 = 0;
            } catch (Exception e3) {
                // Any failure while parsing, building or reading the version ends with error code
                // 2.
                installer.finishWithError(2);
                return;
            }
            // Queue every data file that is missing or whose MD5 differs from the config
            while (true) {
                String[] strArr = DataFiles.fileNames[0];
                if (i3 >= strArr.length) {
                    break;
                }
                String str = strArr[i3];
                String str2 = installer.resourceUrl + "/" + str;
                String str3 = null;
                try {
                    str3 = StorageUtils.md5Hex(new FileInputStream(new File(str2)));
                } catch (Exception e) {
                }
                String mD5 = installer.resourceConfig.getMD5(str);
                // A local file that can't be hashed is always queued. An existing file with no MD5
                // in the config is kept.
                if (str3 == null || (mD5 != null && !str3.equals(mD5))) {
                    installer.pendingFiles.add(str);
                }
                i3++;
            }
            if (!this.autoUpdate) {
                // Without auto-update only the result is reported: 1 if anything is pending,
                // otherwise 0.
                installer.finishWithError(installer.pendingFiles.size() != 0 ? 1 : i);
                return;
            }
            // Nothing pending finishes at once. Otherwise downloads are chained from index 0 by
            // AlertBuilder.
            if (installer.pendingFiles.size() == 0) {
                installer.resetInfo();
                return;
            }
            installer.downloadItem(0);
            return;
        }
        // A null download body also yields error code 2.
        installer.finishWithError(2);
    }
}
