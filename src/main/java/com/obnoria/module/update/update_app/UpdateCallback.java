package com.obnoria.module.update.update_app;

/**
 * What UpdateAppManager.checkNewApp reports: onBefore, then onAfter, then hasNewApp or noNewApp.
 */
public class UpdateCallback {

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    protected void noNewApp(String error) {
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }
}
