/*
 * Holds a host activity and two intents. When the host's lifecycle reaches ON_STOP, it sends the
 * user to the home screen and then, after a delay, runs a Task built with this observer, which can
 * read both intents.
 */
package app.altevo.vltk1m.utils;

import task.Task;
import view.ViewHost;

import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class SplitScreenModeUtilObserver implements LifecycleObserver {
    public final Intent primaryIntent;
    public final Intent secondaryIntent;
    public final ViewHost activity;

    public SplitScreenModeUtilObserver(ViewHost activityArg, Intent intentArg, Intent intentArg2) {
        this.activity = activityArg;
        this.primaryIntent = intentArg;
        this.secondaryIntent = intentArg2;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // The home intent is started in a new task, resets its task if needed and skips the
        // transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivity(intent);
        // The Handler binds to the calling thread's looper, which here is the one delivering the
        // lifecycle event. The Task runs about 500 ms after the home screen starts.
        new Handler().postDelayed(new Task(4, this), 500); // 500 milliseconds delay
    }
}
