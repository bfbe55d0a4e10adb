package app.prefs;

import android.content.SharedPreferences;

/**
 * Holds the app's shared preferences. SetupController fills preferences after construction.
 */
public final class DialogActionListener {
    public final int mode;
    public final boolean flag;
    public Object preferences;

    public DialogActionListener(int mode, boolean flag) {
        this.mode = mode;
        this.flag = flag;
    }

    /**
     * The folder the user granted, as a tree URI string, or "" when none is stored.
     */
    public final String getTargetUri() {
        return ((SharedPreferences) preferences).getString("targetUri", "");
    }
}
