/*
 * Handles taps on the main screen's buttons. Each instance fixes its behaviour through the action
 * code it is given when built. Codes 0 and 1 copy resources to the chosen storage path. Code 2
 * toggles the scheduled auto-login job and then redraws its panel and log. Codes 3 and above open
 * support links from the loaded config. Every branch reads through the shared ScreenController, so
 * its app, context and config must already be set when a tap arrives.
 */
package app.dialog;

import permissions.PermissionUtils;

import actions.DialogActionListener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.crc.CrcManager;
import app.storage.StorageUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final ScreenController state;

    public ActionClickListener(ScreenController screen, int actionType) {
        action = actionType;
        state = screen;
    }

    @Override
    public final void onClick(View v) {
        ScreenController screen = state;
        switch (action) {
            case 0:
                // With non-scoped storage, or with scoped storage where access is already granted,
                // the resources are copied and the install check runs. Otherwise a dialog asks
                // whether to write to the chosen folder anyway, and the answer goes to
                // DialogActionListener with code 6.
                if (!StorageUtils.isScopedStorage() || screen.app.hasStorageAccess()) {
                    CrcManager.copyAllResources(screen.context, (String) screen.app.storage.path);
                    screen.app.installer.checkAppInstalled(false);
                    return;
                }
                MessageDialog.showOptions("Thư mục mà bạn đã chọn không chứa dữ liệu Game nên không thể cài đặt AlteVo tự động. Bạn vẫn muốn ghi dữ liệu Auto vào đó và sử dụng cách cài đặt AlteVo thủ công chứ?", "Chọn lại thư mục", new DialogActionListener(6, screen));
                return;

            case 1:
                CrcManager.copyAllResources(screen.context, (String) screen.app.storage.path);
                Context ctx = screen.context;
                // The copy always happens first. getLaunchIntentForPackage returns null when the
                // package is not installed or has no launcher activity, and in that case the tap
                // ends after the copy.
                Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("vn.pg1.vltk1m");
                if (launchIntent != null) {
                    ctx.startActivity(launchIntent);
                }
                return;

            case 2:
                CrcManager patcher = screen.app.patcher;
                // A scheduled alarm means auto-login is on, so this tap stops it. Otherwise it is
                // started, subject to the overlay permission on newer systems.
                if (CrcManager.isCrcAlarmScheduled()) {
                    screen.app.patcher.stopCrc();
                } else {
                    if (Build.VERSION.SDK_INT >= 26) {
                        // When the overlay permission is missing, startCrc is not called here. The
                        // agree button of the explanatory dialog goes to DialogActionListener with
                        // code 3 instead.
                        if (PermissionUtils.needsPermission((Context) patcher.context, "android.permission.SYSTEM_ALERT_WINDOW")) {
                            MessageDialog.showAgreeDialog("Để kích hoạt AutoLogin thành công, ở màn hình tiếp theo, bạn vui lòng cho phép app AlteVo có quyền [HIỂN THỊ TRÊN CÁC ỨNG DỤNG KHÁC]", new DialogActionListener(3, patcher));
                        } else {
                            patcher.startCrc(false);
                        }
                    } else {
                        patcher.startCrc(false);
                    }
                }
                // This runs on every path, including the one that only shows the permission
                // dialog, so the panel label matches whether an alarm is scheduled at this moment.
                screen.showAutoLoginPanel(true);
                screen.refreshLog();
                return;

            // Codes 3 and 4 open the same link. Code 5 and any other value, including a negative
            // one, open the other link.
            case 3:
                StorageUtils.openUrl(screen.context, screen.app.config.getSupportLinks().getFacebook().getUrl());
                return;

            case 4:
                StorageUtils.openUrl(screen.context, screen.app.config.getSupportLinks().getFacebook().getUrl());
                return;

            case 5:
                StorageUtils.openUrl(screen.context, screen.app.config.getSupportLinks().getDiscord().getUrl());
                return;

            default:
                StorageUtils.openUrl(screen.context, screen.app.config.getSupportLinks().getDiscord().getUrl());
        }
    }
}
