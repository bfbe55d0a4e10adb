/*
 * Restarts the watchdog service each time its alarm fires, as a foreground start on API 26 and
 * above and a plain start below that, then re-arms the alarm, so the check repeats for as long as
 * the alarm keeps firing.
 */
package app.altevo.vltk1m.crc;

import support.ServiceCompat;

import app.crc.CrcManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class VL1MCRCAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent intent2 = new Intent(context, VL1MCRCService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            ServiceCompat.startForegroundCompat(context, intent2);
        } else {
            context.startService(intent2);
        }
        CrcManager.cancelCrcAlarm();
        // The current alarm is cancelled first and a new one is scheduled with a 60000 ms
        // argument, so only the freshly scheduled alarm drives the next check.
        CrcManager.scheduleCrcAlarm(60000L);
    }
}
