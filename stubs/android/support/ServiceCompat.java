// Stand-in for ContextCompat.startForegroundService.
package support;

import android.content.Context;
import android.content.Intent;

public class ServiceCompat {
    public static void startForegroundCompat(Context c, Intent i) {
        c.startForegroundService(i);
    }
}
