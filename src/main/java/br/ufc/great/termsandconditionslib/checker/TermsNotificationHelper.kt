package br.ufc.great.termsandconditionslib.checker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import br.ufc.great.termsandconditionslib.R2

/**
 * Tells the user that the terms or the privacy policy changed; a tap opens the app.
 */
object TermsNotificationHelper {
    private const val CHANNEL_ID = "terms_and_conditions"
    const val NOTIFICATION_ID = 7001

    fun showNotification(context: Context, appName: String, icon: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(appName)
            .setContentText(context.getString(R2.termsUpdatedMessage))
            .setAutoCancel(true)
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(NOTIFICATION_ID, builder.build())
    }
}
