package br.com.quadevo.mdm.libs.android.appbehavior.activities;

import android.graphics.drawable.Drawable;

import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMApp;

/**
 * Pairs the display label and icon from the PackageManager with the stored MDMApp record.
 */
class AppItem {
    private String label;
    private Drawable icon;
    private MDMApp app;

    public AppItem(String label, Drawable icon, MDMApp app) {
        this.label = label;
        this.icon = icon;
        this.app = app;
    }

    public Drawable getIcon() {
        return icon;
    }

    public MDMApp getApp() {
        return app;
    }

    public String getLabel() {
        return label;
    }
}
