// Stand-in for a Notification.Builder compat helper: sets the builder's extras.
package support;

import android.app.Notification;
import android.os.Bundle;

public class AlarmCompat {
    public static void setExtras(Notification.Builder b, Bundle extras) {
        b.setExtras(extras);
    }
}
