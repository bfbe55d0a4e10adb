/*
 * Drives a resource install run through asynchronous tasks that share this object's fields.
 * checkAppInstalled sets baseUrl from the controller config and looks up the target package with
 * the package manager. If the package is missing, the run ends with status 3; otherwise a
 * SetupTask starts with a VersionChecker listener. checkVersion fetches resource.json from
 * baseUrl. downloadItem fetches one entry of pendingFiles into localDir. finish clears the queue,
 * re-enables the screen, clears the controller's checkingUpdate flag and reports the status. The
 * screen stays disabled from the start of a check until finish runs.
 */
package app.altevo.vltk1m.install.main;

import app.crc.CrcManager;
import app.dialog.ScreenController;
import download.DownloadTask;
import listeners.SetupController;
import R.SetupTask;
import app.storage.StorageUtils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public final class ResourceInstaller {

    public SetupController controller;
    public ScreenController screen;

    public ArrayList pendingFiles;
    public String baseUrl;
    public String localDir;
    public String dataPath;
    public ResourceConfig resourceConfig;

    public int installedVersion;

    // ===== 1. KIỂM TRA VERSION =====
    public final void checkVersion(boolean isFirstRun) {
        // The String array passed to execute is the file name, then the full URL, then the
        // destination directory. Here the destination is null, while downloadItem passes localDir.
        AsyncTask downloadTask = new DownloadTask(new VersionChecker(this, isFirstRun));
        ScreenController sc = this.screen;

        sc.setStatus("Đang kiểm tra");
        sc.setContentEnabled(false);

        // baseUrl must already be set, as checkAppInstalled does; with a null baseUrl the
        // concatenation yields the text "null" followed by "resource.json".
        downloadTask.execute(new String[]{"resource.json", this.baseUrl + "resource.json", null});
    }

    // ===== 2. DOWNLOAD =====
    public final void downloadItem(int index) {
        // Any index outside the queue, including every index when the queue is empty, ends the run
        // with status 2 and downloads nothing.
        if (index < 0 || index >= this.pendingFiles.size()) {
            finish(2);
            return;
        }

        AsyncTask downloadTask = new DownloadTask(new AlertBuilder(this, index));
        String file = (String) this.pendingFiles.get(index);
        String url = this.baseUrl + file;

        downloadTask.execute(new String[]{file, url, this.localDir});
    }

    // ===== 3. HOÀN TẤT CÀI ĐẶT =====
    public final void finish(int status) {
        // The queue is emptied so a later run starts fresh. checkingUpdate is reset below so
        // MainActivity.onResume can start another check.
        this.pendingFiles.clear();
        this.screen.setContentEnabled(true);

        this.controller.checkingUpdate = false;
        this.controller.showStatus(status);
    }

    // ===== RESET INFO =====
    public final void resetInfo() {
        // Nếu có quyền truy cập bộ nhớ
        if (controller.hasStorageAccess()) {
            Context context = controller.context;
            String baseUri = (String) controller.storage.path;

            if (StorageUtils.isScopedStorage()) {
                // Scoped: xóa info.ini
                String infoUri = baseUri + "%2F" + "Res/info.ini".replace("/", "%2F");
                CrcManager infoDoc = CrcManager.fromTreeUri(context, Uri.parse(infoUri));
                if (infoDoc != null && infoDoc.documentExists()) {
                    infoDoc.deleteDocument();
                }
            } else {
                // Legacy: xóa file info.ini
                File infoFile = new File(baseUri, "Res/info.ini");
                if (infoFile.exists()) {
                    infoFile.delete();
                }
            }
        }

        // This task runs whether or not storage access was available and whether or not info.ini
        // existed.
        new SetupTask(new StatusListener(this)).execute(new String[]{this.localDir, this.dataPath});
    }

    // ===== 1'. KIỂM TRA APP ĐÃ CÀI CHƯA =====
    public final void checkAppInstalled(boolean isFirstRun) {
        ScreenController sc = this.screen;

        this.baseUrl = this.controller.config.getResourceUrl();
        sc.setContentEnabled(false);
        sc.setStatus("Đang kiểm tra");

        CrcManager installScreen = controller.storage;
        // The storage manager's target is cast to SetupController to obtain its Context.
        Context context = ((SetupController) installScreen.target).context;

        // Xác định ứng dụng đã cài đặt hay chưa
        try {
            // getApplicationInfo throws when the package is not installed. Any exception ends the
            // run with status 3 before a task starts, and finish re-enables the screen.
            context.getPackageManager().getApplicationInfo("vn.pg1.vltk1m", 0);
        } catch (Exception e) {
            finish(3);
            return;
        }
        VersionChecker listener = new VersionChecker(this, isFirstRun);
        SetupTask setupTask = new SetupTask(new CrcManager(installScreen, listener, 4, false));
        setupTask.execute(new String[0]);
    }
}
