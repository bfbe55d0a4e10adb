package support;

import android.content.Context;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The AutoLogin log: one dated line per event in VL1MCRCLog.txt, the file the main screen shows.
 */
public abstract class PermissionUtils {
    /**
     * Shown as the text of the AutoLogin notification.
     */
    public static final String appName = "AlteVo VLTK1M";

    /**
     * Errors are ignored, so logging never stops the caller.
     */
    public static void appendLog(Context context, String text) {
        String stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(context.getExternalFilesDir(null).getAbsolutePath() + "/VL1MCRCLog.txt", true)) {
            writer.write(stamp + " " + text + "\n");
        } catch (Exception ignored) {
        }
    }
}
