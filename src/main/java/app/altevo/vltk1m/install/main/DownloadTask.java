package app.altevo.vltk1m.install.main;

/**
 * Carries the installer, the auto-update flag and the status to finish with after a good check.
 */
public final class DownloadTask {
    public final ResourceInstaller installer;
    public final boolean autoUpdate;
    public final int nextStep;

    public DownloadTask(ResourceInstaller installer, boolean autoUpdate, int nextStep) {
        this.installer = installer;
        this.autoUpdate = autoUpdate;
        this.nextStep = nextStep;
    }
}
