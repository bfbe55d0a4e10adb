/*
 * Keeps a static reference to the running application, clears the screenReady flag at creation and
 * creates the service notification channel where the platform supports channels.
 */
package app.altevo.vltk1m.main;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class VL1MAlteVoApplication extends Application  {
    public static VL1MAlteVoApplication instance;
    public boolean screenReady;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        screenReady = false;

        // Notification channels exist only from API level 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "VL1MCRC_SERVICE_CHANNEL",
                    "VL1MCRC Service Channel ",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists under the same ID does not add a duplicate.
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
