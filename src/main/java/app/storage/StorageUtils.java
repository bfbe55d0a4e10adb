/*
 * Static helpers that read, write, list and check files under a root location, choosing on each
 * call between the Storage Access Framework and plain java.io. isScopedStorage picks the branch:
 * on API 30 and above, rootPath is a document tree URI string, relative paths are appended to it
 * with slashes encoded as %2F, and the result is resolved through CrcManager.fromTreeUri and the
 * ContentResolver. Below API 30, rootPath is a directory joined with java.io.File. Most methods
 * catch exceptions and report failure as null, false, an empty or partial list, or a silent
 * return. A shared MD5 digest, set once in the static initializer, backs the hashing helpers;
 * other helpers run a shell process lookup and open URLs through an ACTION_VIEW intent.
 */
package app.storage;

import app.crc.CrcManager;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import shell.Shell;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public abstract class StorageUtils {

    /**
     * One digest instance is shared by every md5Hex call; it stays null if the platform has no MD5
     * provider.
     */
    public static MessageDigest md5Digest = null;

    public static final Gson gson = new Gson();


    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then closes both streams. Returns false
     * when reading or writing failed, so the copy is incomplete.
     */
    public static boolean copyStream(FileInputStream input, FileOutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int count = input.read(buffer);
                if (count > 0) {
                    output.write(buffer, 0, count);
                } else {
                    output.close();
                    input.close();
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On API 30+ the relative path becomes part of the document id, so "a/b.txt" under root R is
     * looked up as R%2Fa%2Fb.txt; null means missing or failed.
     */
    public static FileInputStream openInputStream(Context context, String rootPath, String path) {
        try {
            if (isScopedStorage()) {
                path = path.replace("/", "%2F");
                CrcManager documentFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + path));
                if (documentFile == null || !documentFile.documentExists()) {
                    return null;
                }
                // The resolver's stream is cast to FileInputStream; if it is another InputStream
                // type, the cast throws and the catch returns null.
                return (FileInputStream) context.getContentResolver().openInputStream((Uri) documentFile.uri);
            } else {
                return openLocalInputStream(rootPath, path);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static FileInputStream openLocalInputStream(String rootPath, String path) {
        try {
            return new FileInputStream(new File(rootPath, path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a stream to a freshly created file, creating missing intermediate folders on the
     * scoped branch, or null on any failure.
     */
    public static FileOutputStream openOutputStream(Context context, String rootPath, String filePath) {
        try {
            if (isScopedStorage()) {
                // Each segment is resolved one level at a time: for "a/b/c.bin" it checks
                // root%2Fa, creates folder a if absent, then does the same for b, and finally
                // replaces c.bin under b.
                String[] paths = filePath.split("/");
                CrcManager documentFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath));
                for (int i = 0; i < paths.length; i++) {
                    String path = paths[i];
                    // The child URI is built from the current level's URI, so a folder just
                    // created by createDocument becomes the parent for the next segment.
                    CrcManager newFile = CrcManager.fromTreeUri(context, Uri.parse(((Uri) documentFile.uri).toString() + "%2F" + path));
                    // The last segment is always deleted if present and created again, so the
                    // caller writes into an empty document rather than over old bytes.
                    if (i == paths.length - 1) {
                        if (newFile != null && newFile.documentExists()) {
                            newFile.deleteDocument();
                        }
                        newFile = null;
                        Uri fileUri = null;
                        try {
                            fileUri = DocumentsContract.createDocument(((Context) documentFile.context).getContentResolver(), (Uri) documentFile.uri, "application/octet-stream", path);
                        } catch (Exception ignored) {
                        }
                        if (fileUri != null) {
                            newFile = new CrcManager((Context) documentFile.context, fileUri, 0);
                        }
                    } else if (newFile == null || !newFile.documentExists()) {
                        newFile = null;
                        Uri folderUri = null;
                        try {
                            folderUri = DocumentsContract.createDocument(((Context) documentFile.context).getContentResolver(), (Uri) documentFile.uri, "vnd.android.document/directory", path);
                        } catch (Exception ignored) {
                        }
                        if (folderUri != null) {
                            newFile = new CrcManager((Context) documentFile.context, folderUri, 0);
                        }
                    }
                    // Advancing to the resolved or created child is what lets the loop descend;
                    // after the loop, documentFile refers to the final file.
                    documentFile = newFile;
                }
                return (FileOutputStream) context.getContentResolver().openOutputStream((Uri) documentFile.uri);
            } else {
                return openLocalOutputStream(rootPath, filePath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An existing file is deleted first; otherwise its parent directories are created so the new
     * FileOutputStream has somewhere to live.
     */
    public static FileOutputStream openLocalOutputStream(String rootPath, String path) {
        try {
            File file = new File(rootPath, path);
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Strings shorter than 53 characters come back unchanged; a 60-character string comes back as
     * itself plus "/document/" plus its last 7 characters.
     */
    public static String toDocumentUri(String originUriString) {
        if (originUriString.length() < 53) return originUriString;
        // The document path is taken from everything after the first 53 characters
        return originUriString + "/document/" + originUriString.substring(53);
    }

    /**
     * Returns the first ps output line matching the fixed package name in the command, or null if
     * neither command matches or the shell call throws.
     */
    public static String findProcessLine() {
        try {
            ArrayList<String> res = new ArrayList<>();
            ArrayList<String> err = new ArrayList<>();

            Shell.instance.runCommand("ps | grep vn.pg1.vltk1m", res, err, true);
            if (res.size() != 0) {
                return res.get(0);
            }
            // Runs only when the plain ps found nothing; ps -A is the form that lists every
            // process on toybox ps, and res is still empty at this point, so index 0 is the new
            // match.
            Shell.instance.runCommand("ps -A | grep vn.pg1.vltk1m", res, err, true);
            if (res.size() != 0) {
                return res.get(0);
            }
            return null;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Uses the same %2F path encoding as openInputStream; any exception is reported as false.
     */
    public static boolean fileExists(Context context, String rootPath, String path) {
        try {
            if (isScopedStorage()) {
                path = path.replace("/", "%2F");
                CrcManager documentFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + path));
                return documentFile != null && documentFile.documentExists();
            } else {
                return new File(rootPath, path).exists();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * API level 30 and above takes the document-tree branch in every helper here.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT > 29;
    }

    public static ArrayList<String> listChildren(Context context, String directoryUrl) {
        if (isScopedStorage()) {
            ArrayList<String> list = new ArrayList<>();
            // On the scoped branch directoryUrl must already be a document URI; appending
            // /children addresses its child listing, and "_display_name" is the display-name
            // column.
            Uri childrenUri = Uri.parse(directoryUrl + "/children");
            Cursor c = null;
            try {
                c = context.getContentResolver().query(childrenUri,
                        new String[]{"_display_name"}, null, null, null);

                if (c != null && c.moveToFirst()) {
                    do {
                        list.add(c.getString(0));
                    }
                    while (c.moveToNext());
                }
            } catch (Exception e) {
                // On error, the names collected before the failure are returned; the finally block
                // still closes the cursor.
                return list;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        } else {
            return listLocalNames(directoryUrl);
        }
    }

    public static ArrayList<String> listLocalNames(String directoryUrl) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // listFiles returns null for a missing path or a non-directory, so the loop throws and
            // the catch returns the empty list.
            File[] files = new File(directoryUrl).listFiles();
            for (File file : files
            ) {
                list.add(file.getName());
            }
            return list;
        } catch (Exception e) {
            return list;
        }
    }


    /**
     * The buffer is sized from available() and filled by one read, so the hash covers only the
     * bytes delivered by that call; the stream is closed through the wrapper, and null means
     * failure.
     */
    public static String md5Hex(InputStream inputStream) {
        try {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            //read file to bytes[]
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            bis.read(buffer, 0, size);
            bis.close();

            return md5Hex(buffer);

        } catch (Exception e) {
            return null;
        }
    }

    private static String md5Hex(byte[] buffer) {
        // Reset clears any state left in the shared digest before this buffer is hashed.
        md5Digest.reset();
        md5Digest.update(buffer);
        byte[] hash = md5Digest.digest();
        int b; // Temporary
        int len = hash.length;
        // MD5 yields 16 bytes, and each byte becomes two hex digits, so the capacity is 32
        // characters.
        StringBuilder buf = new StringBuilder(len << 1);
        //convert to lower case hex string
        for (int cursor = 0; cursor < len; cursor++) {
            // Bytes are signed, so each nibble is masked with 0xf: byte 0xAB (-85) gives (-85 >>
            // 4) & 0xf = 10 → 'a' and -85 & 0xf = 11 → 'b'.
            b = hash[cursor];
            buf.append(Character.forDigit((b >> 4) & 0xf, 16));
            buf.append(Character.forDigit(b & 0xf, 16));
        }
        return buf.toString();
    }

    public static void openUrl(Context ctx, String url) {
        if (url == null) return;
        // When the URL contains the domain in the check and the app package named below is
        // installed and enabled, the URL is wrapped in that app's scheme; if the package is
        // missing, the URL stays unchanged.
        if (url.contains("facebook.com")) {
            PackageManager pm = ctx.getPackageManager();
            try {
                if (pm.getApplicationInfo("com.facebook.katana", 0).enabled) {
                    url = "fb://facewebmodal/f?href=" + url;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Reads the fixed-name file at the root in one read sized to the whole file; returns null when
     * it is missing or on error.
     */
    public static byte[] readPatchFileList(Context context, String rootPath) {
        byte[] data = null;
        String filePath = "PatchFileList.json";
        if (isScopedStorage()) {
            try {
                filePath = filePath.replace("/", "%2F");
                CrcManager documentFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + filePath));
                if (documentFile != null && documentFile.documentExists()) {
                    // The buffer size comes from the document's queried size, truncated to int.
                    int size = (int) documentFile.queryFileSize();
                    byte[] buffer = new byte[size];
                    BufferedInputStream bis = new BufferedInputStream(context.getContentResolver().openInputStream((Uri) documentFile.uri));
                    bis.read(buffer, 0, size);
                    bis.close();
                    data = buffer;
                }
            } catch (Exception ignored) {

            }
            return data;

        } else {
            return readLocalFileBytes(rootPath, filePath);
        }
    }

    /**
     * A missing file has length 0, but opening it throws, so the result is null rather than an
     * empty array.
     */
    public static byte[] readLocalFileBytes(String rootPath, String filePath) {
        try {
            File file = new File(rootPath, filePath);
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            //read file to bytes[]
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(buffer, 0, size);
            bis.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing or on error. Both branches return only the first line.
     */
    public static String readFirstLine(Context context, String rootPath, String filePath) {
        if (isScopedStorage()) {
                StringBuilder stringBuilder = new StringBuilder();
            try {
                filePath = filePath.replace("/", "%2F");
                CrcManager documentFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + filePath));
                if (documentFile != null && documentFile.documentExists()) {
                    InputStream in = context.getContentResolver().openInputStream((Uri) documentFile.uri);
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // An empty document yields an empty string here, whereas the local branch
                    // below returns null for an empty file.
                    if ((line = r.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    r.close();
                    return stringBuilder.toString();
                }
                return null;
            } catch (Exception ignored) {
                return null;
            }

        } else {
            try {
                File file = new File(rootPath, filePath);
                if (file.exists()) {
                    InputStream fIn = new FileInputStream(file);
                    BufferedReader r = new BufferedReader(new InputStreamReader(fIn));
                    String line = r.readLine();
                    r.close();
                    return line;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Writes message to filePath, replacing any existing file; all failures end silently with
     * nothing reported to the caller.
     */
    public static void writeText(Context context, String rootPath, String filePath, String message) {
        if (isScopedStorage()) {
            try {
                // filePath must contain a slash: "logs/run.txt" gives folder "logs" and name
                // "run.txt", while no slash makes substring(0, -1) throw and the method returns
                // silently.
                int i = filePath.lastIndexOf("/");
                String folder = filePath.substring(0, i);
                folder = folder.replace("/", "%2F");
                String name = filePath.substring(i + 1);
                CrcManager rootFolder = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + folder));
                // Unlike openOutputStream, this method never creates folders; the parent must
                // already exist in the tree.
                if (rootFolder == null || !rootFolder.documentExists()) {
                    return;
                }
                CrcManager existFile = CrcManager.fromTreeUri(context, Uri.parse(rootPath + "%2F" + folder + "%2F" + name));
                // The old file is deleted first so that createDocument makes the name exactly as
                // given, instead of alongside an existing document.
                if (existFile != null && existFile.documentExists()) {
                    existFile.deleteDocument();
                }

                CrcManager documentFile = null;
                Uri fileUri = null;
                try {
                    fileUri = DocumentsContract.createDocument(((Context) rootFolder.context).getContentResolver(), (Uri) rootFolder.uri, "application/octet-stream", name);
                } catch (Exception ignored) {
                }
                if (fileUri != null) {
                    documentFile = new CrcManager((Context) rootFolder.context, fileUri, 0);
                }


                OutputStream out = context.getContentResolver().openOutputStream((Uri) documentFile.uri);
                BufferedWriter bws = new BufferedWriter(new OutputStreamWriter(out));
                bws.append(message);
                bws.close();
                out.close();
            } catch (Exception ignored) {
            }
        } else {
            try {
                // FileWriter replaces the contents of an existing file; a missing parent directory
                // makes it throw, and nothing is written.
                File nf = new File(rootPath, filePath);
                FileWriter nfw = new FileWriter(nf);
                nfw.write(message);
                nfw.flush();
                nfw.close();
            } catch (Exception ignored) {
            }
        }
    }
}
