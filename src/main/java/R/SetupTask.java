/*
 * Runs one of three background jobs, chosen by the constructor, and reports the result on the UI
 * thread. Mode 0 decrypts an AES-CBC archive from the local directory and unzips it into the
 * target directory. Mode 1 decrypts an index of path and hash pairs and checks the MD5 of each
 * installed file. Mode 2 finds the storage location as a path or a document URI. onPreExecute sets
 * the install status, doInBackground returns an Integer flag (1 for failure, 0 for success) or the
 * location string, and onPostExecute hands the result to the stored target; a successful install
 * with storage access chains straight into a verification task.
 */
package R;

import listeners.SetupController;

import app.codec.HexCodec;
import app.callback.StringCallback;
import app.crc.CrcManager;
import app.datafiles.DataFiles;
import app.dialog.MessageDialog;
import app.altevo.vltk1m.install.main.DownloadTask;
import app.altevo.vltk1m.install.main.ResourceInstaller;
import app.altevo.vltk1m.install.main.StatusListener;
import app.storage.StorageUtils;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SetupTask extends AsyncTask {

    /**
     * Chooses the job: 0 installs, 1 verifies, and any other value (the CrcManager constructor
     * sets 2) looks up the storage location; every switch in the class branches on it.
     */
    public final int mode;

    /**
     * Receives the result in onPostExecute, where it is cast to the type that matches the mode; a
     * null target makes onPostExecute do nothing.
     */
    public final Object target;
    /**
     * Shared controller singleton captured at construction; it supplies the context, the screen
     * and the storage-access checks used by both the background and UI steps.
     */
    public final SetupController state;

    public SetupTask(CrcManager target) {
        mode = 2;
        this.target = target;
        state = SetupController.instance;
    }

    public SetupTask(DownloadTask task) {
        mode = 1;
        this.target = task;
        state = SetupController.instance;
    }

    public SetupTask(StatusListener listener) {
        mode = 0;
        this.target = listener;
        state = SetupController.instance;
    }

    private void release() {
    }

    private void reset() {
    }

    /**
     * Opens an installed file for reading and returns null instead of throwing on any exception.
     */
    public InputStream openEntryStream(String key, String subUrl) {
        try {
            // On legacy storage, key is a plain directory path, so the entry is simply key/subUrl.
            if (!StorageUtils.isScopedStorage()) {
                return new FileInputStream(new File(key + "/" + subUrl));
            } else {

                String safBase = key;

                // Encode subUrl để thành 1 "tên document"
                String documentPath = safBase + "%2F" + subUrl.replace("/", "%2F");

                // Example: a base ending in %2Ffiles with subUrl a/b.txt yields a document URI
                // ending in %2Ffiles%2Fa%2Fb.txt, which is opened through the content resolver.
                Uri documentUri = Uri.parse(documentPath);

                return state.context.getContentResolver().openInputStream(documentUri);
            }

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] object) {
        // For modes 0 and 1 the params are the source directory then the destination directory;
        // mode 2 ignores them.
        final String[] params = (String[]) object;
        int flag = 0;
        switch (mode) {
            case 0 -> {
                String key = params[0];
                String dir = params[1];

                int msg;
                {
                    // Stays 0 unless a step fails; any exception from decryption, reading or
                    // writing is caught below and sets it to 1.
                    int status = 0;

                    try {

                        final String PASSWORD_HEX = "3F308F7BBEC9F4B6CE63FD89F375A7C7";
                        final String IV_HEX = "A109CFB10BD339C9F5DFF40C3DCF154C";

                        // The first name of the first pair is the encrypted archive; mode 1 reads
                        // the second name, the index.
                        String fileName = DataFiles.fileNames[0][0];

                        // Chuyển đổi từ Hex sang byte array
                        byte[] keyBytes = HexCodec.decode(PASSWORD_HEX.toCharArray());
                        byte[] ivBytes = HexCodec.decode(IV_HEX.toCharArray());

                        // Tạo đối tượng SecretKey từ byte array keyBytes
                        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

                        // Khởi tạo Cipher cho giải mã
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

                        byte[] encryptedData = StorageUtils.readLocalFileBytes(key, fileName);
                        // doFinal decrypts the whole file in memory and throws on a bad length or
                        // bad padding, which the outer catch turns into status 1.
                        byte[] zipData = cipher.doFinal(encryptedData);
                        // A 512 KiB copy buffer, reused for every entry.
                        byte[] byteArray = new byte[0x80000];

                        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zipData))) {
                            ZipEntry zipEntry = zipInputStream.getNextEntry();
                            while (zipEntry != null) {
                                // An entry name that is absolute or climbs with .. aborts the
                                // whole install instead of being skipped.
                                if (!staysWithinDir(zipEntry.getName())) {
                                    status = 1;
                                    break;
                                }
                                // A null stream means the output file could not be opened, and
                                // that also aborts the install.
                                FileOutputStream outputStream = StorageUtils.openOutputStream(state.context, dir, zipEntry.getName());
                                if (outputStream != null) {
                                    int count;
                                    try {
                                        // read returns only the current entry's data, so this loop
                                        // copies exactly that entry before the next getNextEntry.
                                        while ((count = zipInputStream.read(byteArray)) > 0) {
                                            outputStream.write(byteArray, 0, count);
                                        }
                                    } finally {
                                        // Closing in finally means a failed write cannot leave the
                                        // output open when the exception reaches the outer catch.
                                        outputStream.close();
                                    }
                                } else {
                                    status = 1;
                                    break;
                                }
                                zipEntry = zipInputStream.getNextEntry();
                            }
                            if (status == 0) {
                                zipInputStream.closeEntry();
                            }
                        }

                    } catch (Exception e) {
                        status = 1;
                    }

                    // status is only ever 0 or 1, so msg, and flag after it, equal status: 1 for
                    // failure and 0 for success.
                    msg = status == 1 ? status : 0;
                }

                flag = msg == 1 ? msg : 0;
            }
            case 1 -> {
                String key = params[0];
                String dir = params[1];

                int msg;
                {
                    int status = 0;

                    try {

                        final String PASSWORD_HEX = "3F308F7BBEC9F4B6CE63FD89F375A7C7";
                        final String IV_HEX = "A109CFB10BD339C9F5DFF40C3DCF154C";
                        String fileName = DataFiles.fileNames[0][1];

                        // Chuyển đổi từ Hex sang byte array
                        byte[] keyBytes = HexCodec.decode(PASSWORD_HEX.toCharArray());
                        byte[] ivBytes = HexCodec.decode(IV_HEX.toCharArray());

                        // Tạo đối tượng SecretKey từ byte array keyBytes
                        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

                        // Khởi tạo Cipher cho giải mã
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

                        byte[] encryptedData = StorageUtils.readLocalFileBytes(key, fileName);
                        // The decrypted index is plain text, read line by line with the platform
                        // default charset.
                        byte[] zipData = cipher.doFinal(encryptedData);

                        ByteArrayInputStream bis = new ByteArrayInputStream(zipData);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                        String line;
                        // Mỗi dòng: đường dẫn file <tab> mã băm cần khớp
                        while ((line = reader.readLine()) != null) {
                            // Example: a line holding img/a.png, a tab and a hash splits into the
                            // path and the expected hash; a line with no tab has one segment, so
                            // segments[1] throws and the catch marks failure.
                            String[] segments = line.split("\t");
                            InputStream inputStream = openEntryStream(dir, segments[0]);
                            String hash = StorageUtils.md5Hex(inputStream);

                            // Hashes are compared case-sensitively; the first missing, unreadable
                            // or mismatched file stops the loop with status 1, and an empty index
                            // leaves status 0.
                            if (hash == null || segments[1] == null || !hash.equals(segments[1])) {
                                status = 1;
                                break;
                            }
                        }

                    } catch (Exception e) {
                        status = 1;
                    }

                    msg = status == 1 ? status : 0;
                }

                flag = msg == 1 ? msg : 0;
            }
            default -> {
                // Mode 2 returns the location string, possibly null, instead of an Integer flag.
                return getStorageBase(state);
            }
        }
        return flag;
    }

    @Override
    public final void onPostExecute(Object value) {
        StatusListener listener;
        switch (mode) {
            case 0 -> {
                // The value is unboxed below, so this mode depends on doInBackground returning an
                // Integer.
                Integer result = (Integer) value;
                listener = (StatusListener) target;
                if (listener == null) {
                    break;
                }

                int code = result;
                ResourceInstaller installer = listener.installer;
                // A 1 means the install failed; a 0 either starts verification or, without storage
                // access, asks the user how to continue.
                if (code == 1) {
                    installer.finish(2);
                } else if (installer.controller.hasStorageAccess()) {
                    // Chains a mode 1 task over the installer's local and data directories, so
                    // verification runs only after a successful install.
                    new SetupTask(new DownloadTask(installer, false, 0))
                            .execute(new String[]{installer.localDir, installer.dataPath});
                } else {
                    // Without access, the installer finishes with code 100, and a dialog the user
                    // cannot cancel offers four choices, handled by a new StatusListener for the
                    // same installer.
                    installer.finish(100);
                    String[] choices = {"Tiếp tục (cách 1)", "Tiếp tục (cách 2)",
                            "Tiếp tục (cách 3)", "Xem hướng dẫn"};
                    StatusListener choiceListener = new StatusListener(installer);
                    Dialog dialog = new MessageDialog((Activity) SetupController.instance.context, choiceListener, choices);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            case 1 -> {
                // Any nonzero verification flag counts as an error and finishes the installer with
                // code 7.
                boolean errorFlag = (Integer) value != 0;
                var task = (DownloadTask) target;

                if (task == null) {
                    break;
                }

                var installer = task.installer;
                if (!errorFlag) {
                    // When auto-updating, a passed check moves on to the version check instead of
                    // finishing.
                    if (task.autoUpdate) {
                        installer.checkVersion(false);
                    } else {
                        int step = task.nextStep;
                        // A next step of 1 maps to 0: nextStep 1 finishes with 0, and nextStep 3
                        // finishes with 3.
                        installer.finish(step != 1 ? step : 0);
                    }
                    break;
                }
                installer.finish(7);
            }
            default -> {
                // In mode 2 the result is a path or document URI, possibly null, passed on
                // unchanged.
                String url = (String) value;
                var callback = (StringCallback) target;

                if (callback == null) {
                    break;
                }
                callback.onResult(url);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Only the install mode shows a status before starting; modes 1 and 2 run silently.
        switch (mode) {
            case 0 -> {
                state.screen.setStatus("Đang cài đặt");
            }
        }
    }

    /**
     * Rejects names that start with a slash or backslash, or that contain a .. segment under
     * either separator; for example, a/../b fails while a/..b passes.
     */
    private static boolean staysWithinDir(String entryName) {
        if (entryName.startsWith("/") || entryName.startsWith("\\")) {
            return false;
        }
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    private static String getStorageBase(
            final SetupController state) {
        String query = null;

        try {
            // Scoped storage yields a document URI; legacy storage yields a filesystem path.
            if (StorageUtils.isScopedStorage()) {
                if (state.hasStorageAccess()) {
                    query = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m/document/primary%3AAndroid%2Fdata%2Fvn.pg1.vltk1m%2Ffiles";
                } else {
                    // Without access, falls back to the URI saved in preferences, converted to its
                    // document form.
                    query = StorageUtils.toDocumentUri(state.prefs.getTargetUri());
                }
            } else {
                File baseDir = state.context.getExternalFilesDir(null);
                String baseDirPath = baseDir.getAbsolutePath();
                // Takes this app's own external files path and replaces the package segment in it
                // with the package named in the literal.
                String query2 = baseDirPath.replace("app.altevo.vltk1m", "vn.pg1.vltk1m");
                File root = new File(query2);
                // Only an existing directory is returned; otherwise, or if any call throws
                // (including on a null external files directory), the result stays null.
                if (root.exists()) {
                    query = query2;
                }
            }
        } catch (Exception ignored) {
        }

        return query;
    }
}
