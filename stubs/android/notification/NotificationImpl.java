// Stand-in for NotificationCompatBuilder: turns a NotificationBuilder into a platform Notification.Builder.
package notification;

import android.app.Notification;
import android.os.Bundle;

import java.util.ArrayList;

public class NotificationImpl {
    public final NotificationBuilder builder;
    public final Notification.Builder platformBuilder;
    public final Bundle extras = new Bundle();
    // Notification.Action entries; the app adds none.
    public final ArrayList<Notification.Action> actions = new ArrayList<>();

    public NotificationImpl(NotificationBuilder builder) {
        this.builder = builder;
        Notification n = builder.notification;
        // This stub always sets ongoing, while NotificationCompatBuilder takes ongoing from the
        // notification's flags.
        platformBuilder = new Notification.Builder(builder.context, builder.channelId)
                .setSmallIcon(n.icon)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .setWhen(n.when)
                .setOngoing(true);
    }
}
