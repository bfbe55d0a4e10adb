/*
 * Refreshes the shared screen's log whenever a broadcast with the UpdateVL1MCRCLog action arrives;
 * any other action is ignored.
 */
package app.dispatch;

import listeners.SetupController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LogUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(
            Context context,
            Intent intent) {
        if (intent.getAction().equals(
                "UpdateVL1MCRCLog")) {
            SetupController.instance.screen.refreshLog();
        }
    }
}
