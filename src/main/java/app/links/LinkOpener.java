package app.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.support.ClickTracker;

/**
 * Opens what a catalog item links to: the installed app, or its store page.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        // Null or empty names count as not installed, without asking the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void reportClick(String link) {
        ClickTracker.sendClick(link);
    }

    /**
     * Starts the app; one that can't be started opens at its store page.
     */
    public static void openApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage gives null for a package that is not installed or has no
        // launcher entry; both fall back to a market details link.
        Intent launch = packageName == null ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openStore(activity, "market://details?id=" + packageName);
        }
    }

    public static void openStore(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when nothing handles the link; it is not caught here.
        context.startActivity(intent);
    }
}
