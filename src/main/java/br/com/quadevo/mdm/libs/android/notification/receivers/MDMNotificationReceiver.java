/*
 * Handles the broadcast sent when a notification is opened. It takes the web target either from
 * attached MDM data, reporting the open first, or from a plain web-view extra, and stops if
 * neither yields one. The URL is passed through redirect resolution and then has the advertising
 * id appended. Inbox notifications start the inbox activity with the MDMWebView attached; other
 * notifications start the app's launcher activity and then open the URL in a Custom Tab.
 */
package br.com.quadevo.mdm.libs.android.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.quadevo.mdm.libs.android.notification.activities.MDMInboxActivity;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;

import androidx.browser.customtabs.CustomTabsIntent;

import app.notification.PushNotifier;

public class MDMNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        MDMWebView web = null;
        boolean inbox = false;
        // With no extras, web stays null and the null check below returns.
        if(intent.getExtras() != null){
            if(PushNotifier.hasMdmData(intent)) {
                MDMData mdmData = PushNotifier.getMdmData(intent);

                // The open is reported before the content is checked, so it is counted even when
                // the data carries no web view.
                PushNotifier.reportOpen(mdmData, null, context);
                web = mdmData.getContent() == null ? null : mdmData.getContent().getWebView();
                inbox = mdmData.hasFeature(MDMData.Feature.INBOX);
            } else {
                if(PushNotifier.hasWebViewExtra(intent)) {
                     web = PushNotifier.getWebView(intent);
                     inbox = PushNotifier.isInboxIntent(intent);
                } else {
                    return;
                }
            }
        }

        if(web == null) {
            return;
        }
        // The redirect is resolved before the advertising id is appended, so the id is added to
        // the final URL.
        String url = MDMWebViewActivity.resolveRedirect(web.getUrl());
        url = MDMWebViewActivity.appendAdvertisingId(context.getApplicationContext(),
                url);

        // Inbox notifications open the inbox; others bring the app up and show the URL in a custom tab.
        if(inbox){
            Intent it = new Intent(context.getApplicationContext(),
                    MDMInboxActivity.class);
            it.putExtra("webview_intent_key", web);
            // A BroadcastReceiver context is not an Activity, so starting an activity from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else {
            Intent launchIntent;

            // Returns null when the package has no launcher activity; in that case only the Custom
            // Tab is started.
            launchIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());

            if(launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }

            final CustomTabsIntent.Builder builder =
                    new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            final CustomTabsIntent customTabsIntent = builder.build();
            // The Custom Tab intent needs the same new-task flag because it is also started from
            // the receiver context.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }

}
