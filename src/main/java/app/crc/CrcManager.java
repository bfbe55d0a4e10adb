package app.crc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileOutputStream;
import java.io.InputStream;

import app.altevo.vltk1m.crc.VL1MCRCAlarmReceiver;
import app.altevo.vltk1m.install.main.PatchFileList;
import app.altevo.vltk1m.main.VL1MAlteVoApplication;
import app.callback.StringCallback;
import app.storage.StorageUtils;
import listeners.SetupController;
import support.PermissionUtils;

/**
 * One class with four roles, chosen by constructor. Document: context and uri name one document
 * of a documents provider. Storage: path is the game's data folder, target the SetupController.
 * Callback: target is the storage, value the listener the resolved folder is handed on to.
 * AutoLogin: value is the SetupController and context its activity; the alarm ticks
 * VL1MCRCAlarmReceiver.
 */
public final class CrcManager implements StringCallback {
    public final int mode;
    public Object context;
    public Object uri;
    public Object target;
    public Object value;
    public Object path;

    public CrcManager(Context context, Uri uri, int mode) {
        this.mode = mode;
        this.context = context;
        this.uri = uri;
    }

    public CrcManager(int mode) {
        this.mode = mode;
    }

    public CrcManager(CrcManager storage, StringCallback listener, int mode, boolean flag) {
        this.mode = mode;
        this.target = storage;
        this.value = listener;
    }

    /**
     * A document URI is kept as it is; a bare tree URI becomes the document of the tree's root.
     */
    public static CrcManager fromTreeUri(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            uri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        }
        return new CrcManager(context, uri, 0);
    }

    private Cursor query(String column) {
        return ((Context) context).getContentResolver().query((Uri) uri, new String[]{column}, null, null, null);
    }

    /**
     * Any error reads as "does not exist".
     */
    public final boolean documentExists() {
        try (Cursor c = query(DocumentsContract.Document.COLUMN_DOCUMENT_ID)) {
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean deleteDocument() {
        try {
            return DocumentsContract.deleteDocument(((Context) context).getContentResolver(), (Uri) uri);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 0 when the size is unknown or the query fails.
     */
    public final long queryFileSize() {
        try (Cursor c = query(DocumentsContract.Document.COLUMN_SIZE)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * UpdateVersion of the game's PatchFileList.json, or -1 when it is missing or unreadable.
     */
    public final int readPatchVersion() {
        try {
            byte[] data = StorageUtils.readPatchFileList(((SetupController) target).context, (String) path);
            return StorageUtils.gson.fromJson(new String(data, "UTF-8"), PatchFileList.class).getUpdateVersion();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The game's data folder as resolved by SetupTask; null when it was not found.
     */
    @Override
    public final void onResult(String folder) {
        ((CrcManager) target).path = folder;
        ((StringCallback) value).onResult(folder);
    }

    /**
     * restart is set when a saved activation is resumed at start-up; only a user's start is
     * logged.
     */
    public final void startCrc(boolean restart) {
        scheduleCrcAlarm(1000L);
        savePreference(true);
        if (!restart) {
            PermissionUtils.appendLog((Context) context, "Kích hoạt AutoLogin");
        }
    }

    public final void stopCrc() {
        cancelCrcAlarm();
        savePreference(false);
        PermissionUtils.appendLog((Context) context, "Tạm dừng AutoLogin");
    }

    private void savePreference(boolean activated) {
        SharedPreferences preferences = (SharedPreferences) ((SetupController) value).prefs.preferences;
        preferences.edit().putBoolean("isCRCActivated", activated).apply();
    }

    private static PendingIntent alarmIntent(int flags) {
        VL1MAlteVoApplication app = VL1MAlteVoApplication.instance;
        return PendingIntent.getBroadcast(app, 0, new Intent(app, VL1MCRCAlarmReceiver.class), flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleCrcAlarm(long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) VL1MAlteVoApplication.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, alarmIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelCrcAlarm() {
        PendingIntent pendingIntent = alarmIntent(PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) VL1MAlteVoApplication.instance.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static boolean isCrcAlarmScheduled() {
        return alarmIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Copies every file the app ships under assets/Res/ into Res/ under rootPath, a document URI
     * on scoped storage or a plain folder otherwise. A file that can't be written is skipped.
     */
    public static void copyAllResources(Context context, String rootPath) {
        try {
            for (String name : context.getAssets().list("Res")) {
                FileOutputStream out = StorageUtils.openOutputStream(context, rootPath, "Res/" + name);
                if (out == null) {
                    continue;
                }
                try (InputStream in = context.getAssets().open("Res/" + name)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
