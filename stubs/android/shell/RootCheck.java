// Stand-in for a root-shell library's root detection: runs id and looks for uid 0.
package shell;

import java.util.List;

public class RootCheck {
    public static final String MARKER = "-BOC-";
    public static final String[] testCommands = {"id", "echo " + MARKER};

    // lines is the output of testCommands; null means no shell could be opened.
    public static boolean hasRoot(List<String> lines, boolean requireMarker) {
        if (lines == null) {
            return false;
        }
        boolean uid0 = false;
        boolean marker = false;
        for (String line : lines) {
            if (line.contains("uid=0")) {
                uid0 = true;
            } else if (line.contains(MARKER)) {
                marker = true;
            }
        }
        return uid0 && (marker || !requireMarker);
    }
}
