package listeners;

import app.altevo.vltk1m.main.MainActivity;

import app.dialog.ChoiceCallback;
import app.storage.StorageUtils;

/**
 * Responds to any dialog choice, ignoring its index, by opening the Facebook support URL from the
 * controller's config in the controller's context.
 */
public final class FacebookLinkListener implements ChoiceCallback {

    public final MainActivity activity;

    public FacebookLinkListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChoice(final int i) {
        final SetupController controller = this.activity.controller;
        StorageUtils.openUrl(controller.context, controller.config.getSupportLinks().getFacebook().getUrl());
    }
}
