/*
 * Defers one of two startup actions: mode 0 runs the CRC path through the manager of a
 * DialogActionListener, and any other mode runs the activity's startup task. run and runForced
 * differ only for the activity, where the forced form first marks it for reload.
 */
package app.dispatch;

import actions.DialogActionListener;
import app.crc.CrcManager;
import app.altevo.vltk1m.main.MainActivity;
import listeners.SetupController;

public final class ActionRunner {

    /**
     * A value of 0 selects the CRC path, so target must then be a DialogActionListener; any other
     * value needs a MainActivity, or the cast fails.
     */
    public final int mode;
    public final Object target;

    public ActionRunner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final void run() {
        switch (mode) {
            case 0 -> runCrc((DialogActionListener) target);
            default -> runActivity((MainActivity) target);
        }
    }

    public final void runForced() {
        switch (mode) {
            case 0 -> runCrcForced((DialogActionListener) target);
            default -> runActivityForced((MainActivity) target);
        }
    }

    private static void runActivity(
            final MainActivity activity) {
        activity.runStartupTask();
    }

    private static void runActivityForced(
            final MainActivity activity) {
        // Set before the task runs so that the startup task sees the reload request.
        activity.needsReload = true;
        activity.runStartupTask();
    }

    // The permission answer comes after the button's own redraw, so the panel and log follow here.
    private static void runCrc(
            final DialogActionListener listener) {
        final CrcManager mgr =
                (CrcManager) listener.manager;
        mgr.startCrc(false);
        ((SetupController) mgr.value).screen.showAutoLoginPanel(true);
        ((SetupController) mgr.value).screen.refreshLog();
    }

    // A granted and a refused permission start AutoLogin alike.
    private static void runCrcForced(
            final DialogActionListener listener) {
        runCrc(listener);
    }
}
