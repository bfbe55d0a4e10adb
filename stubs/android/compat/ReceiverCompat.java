// Stand-in for ContextCompat.registerReceiver: registers a receiver that is not exported.
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverCompat {
    public static Intent registerReceiver(Context c, BroadcastReceiver r, IntentFilter f) {
        // The export flag is fixed here, while ContextCompat.registerReceiver takes it from the
        // caller.
        return c.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
    }
}
