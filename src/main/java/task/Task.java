package task;

import app.altevo.vltk1m.utils.SplitScreenModeUtilObserver;

/**
 * A delayed step chosen by mode. Mode 4 opens the observer's second window, launched adjacent to
 * the first one in split screen.
 */
public final class Task implements Runnable {
    public final int mode;
    public final Object target;

    public Task(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        if (mode == 4) {
            SplitScreenModeUtilObserver observer = (SplitScreenModeUtilObserver) target;
            observer.activity.startActivity(observer.secondaryIntent);
        }
    }
}
