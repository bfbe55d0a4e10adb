package app.altevo.vltk1m.install.main;

/**
 * Carries the installer, the auto-update flag and the retry count for one download run.
 */
public final class DownloadTask {
    public final ResourceInstaller installer;
    public final boolean autoUpdate;
    public final int retryCount;

    public DownloadTask(ResourceInstaller installer, boolean autoUpdate, int retryCount) {
        this.installer = installer;
        this.autoUpdate = autoUpdate;
        this.retryCount = retryCount;
    }
}
