package listeners;

import actions.DialogActionListener;

import app.dialog.ChoiceCallback;
import app.dialog.MessageDialog;
import app.storage.StorageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.altevo.vltk1m.main.MainActivity;

/**
 * Handles choices from install-related dialogs, with the constructor's action selecting which step
 * a choice belongs to. Action 0 either shows folder-selection instructions or opens a system
 * settings screen and exits. Action 1 launches the folder picker. Every other action resumes the
 * version check or starts the install. onMemoryAccessResult records whether storage access was
 * granted and, unless a reload is pending, shows a warning whose listener uses action 3.
 */
public final class InstallDialogListener implements ChoiceCallback {

    public final int action;
    public final MainActivity activity;

    public InstallDialogListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onChoice(final int choice) {
        switch (this.action) {
            case 0:
                // Choice 2 goes to the instruction dialog below; any other choice opens the
                // app-details settings screen for the system documents package and then exits.
                if (choice != 2) {
                    final Context context = activity.controller.context;
                    try {
                        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:com.google.android.documentsui"));
                        // A failure to start the settings screen is ignored, so the exit still
                        // happens.
                        context.startActivity(intent);
                    } catch (final Exception ex) {
                    }
                    ((Activity) SetupController.instance.context).finish();
                    System.exit(0);
                    break;
                }
                // The next step is handed to a DialogActionListener with code 4 that wraps this
                // listener.
                MessageDialog.showAgreeDialog("Để có thể cài đặt AlteVo thành công, trong màn hình tiếp theo, thông thường bạn chỉ cần nhấn nút SỬ DỤNG THƯ MỤC NÀY (ở phía dưới cùng màn hình) rồi chọn CHO PHÉP. Nếu nút SỬ DỤNG THƯ MỤC NÀY không nhấn được, bạn vui lòng chọn MỘT THƯ MỤC BẤT KỲ hoặc TẠO MỘT THƯ MỤC MỚI.", new DialogActionListener(4, this));
                return;
            case 1:
                MainActivity.launchFolderPicker(activity);
                break;
            default:
                // getTargetUri() must not return null here, or the equals call throws.
                if (StorageUtils.isScopedStorage() && !activity.controller.prefs.getTargetUri().equals("")) {
                    activity.needsReload = true;
                    // Skips starting a second check while one is already running.
                    if (!activity.controller.checkingUpdate) {
                        activity.controller.checkVersion();
                    }
                } else {
                    // Used when storage is not scoped or no target URI is stored; this fixed tree
                    // URI points at Android/media on primary storage.
                    activity.controller.startInstall("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3AAndroid%2Fmedia");
                }
                break;
        }
    }

    public void onMemoryAccessResult(Boolean granted) {
        activity.controller.ready = granted;
        if (!activity.needsReload) {
            // Action 3 reaches the default branch, so answering the warning continues the install
            // flow.
            MessageDialog.showAgreeDialog("Chưa được cấp quyền đọc ghi bộ nhớ trong! Việc cài đặt AlteVo sẽ không thể hoàn tất!", new InstallDialogListener(activity, 3));
        }
        // The pending reload has had its resume by now, so later resumes check no more.
        activity.needsReload = false;
    }
}
