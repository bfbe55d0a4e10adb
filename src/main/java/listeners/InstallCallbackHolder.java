package listeners;

import android.app.Activity;

import app.dialog.ChoiceCallback;

/**
 * Choice 2 re-runs the controller's version check; any other choice finishes the activity held in
 * the singleton's context and exits the process.
 */
public final class InstallCallbackHolder implements ChoiceCallback {
    public final SetupController app;

    public InstallCallbackHolder(SetupController controller) {
        app = controller;
    }

    @Override
    public void onChoice(final int n) {
        if (n == 2) {
            app.checkVersion();
            return;
        } else {
            ((Activity) SetupController.instance.context).finish();
            System.exit(0);
            return;
        }
    }
}
