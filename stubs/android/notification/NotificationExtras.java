// Stand-in for NotificationCompatJellybean: extras access for built notifications.
package notification;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public class NotificationExtras {
    public static Bundle getExtras(Notification n) {
        return n.extras;
    }

    // Maps action index to that action's extras; null when no action has any.
    public static SparseArray<Bundle> buildActionExtrasMap(List<?> actions) {
        SparseArray<Bundle> map = null;
        for (int i = 0; i < actions.size(); i++) {
            Object a = actions.get(i);
            Bundle extras = a instanceof Notification.Action ? ((Notification.Action) a).getExtras() : null;
            if (extras != null && !extras.isEmpty()) {
                if (map == null) {
                    map = new SparseArray<>();
                }
                map.put(i, extras);
            }
        }
        return map;
    }
}
