/*
 * Handles a broadcast by reading the stored last-active date. If a date exists, it posts a
 * notification that opens MainActivity and passes the hour gap to the next WaitingStep to
 * setNextNotification. With no stored date, nothing is shown or scheduled. Only the First and
 * Second steps schedule a follow-up.
 */
package com.velnolin.five_g_keeper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.velnolin.five_g_keeper.mvp.MainActivity
import com.velnolin.five_g_keeper.util.getCurrentWaitingStep
import com.velnolin.five_g_keeper.util.setNextNotification

class NotificationReceiver : BroadcastReceiver() {

    private val preferencesHelper = PreferencesHelper()

    override fun onReceive(context: Context, intent: Intent) {
        val date = preferencesHelper.getDate(context)

        if (date != null) {
            showNotification(context)

            // From First the gap is 12 - 4 = 8 hours, and from Second it is 36 - 12 = 24. Zero,
            // Third and any other step schedule nothing more.
            when (getCurrentWaitingStep(date)) {
                WaitingStep.First  -> setNextNotification(context, WaitingStep.Second.waitingHour - WaitingStep.First.waitingHour)
                WaitingStep.Second -> setNextNotification(context, WaitingStep.Third.waitingHour - WaitingStep.Second.waitingHour)
                else -> {}
            }
        }
    }

    private fun showNotification(context: Context) {

        val intent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
        // request code before creating this one.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // Notification channels exist only from API 26, and the builder below must use this same
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel("CHANNEL_ID", "5G protection", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(context, "CHANNEL_ID")
            .setSmallIcon(R.drawable.anti_5g)
            .setContentTitle("5G protection disabled")
            .setContentText("Activate right now!")
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.anti_5g))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
        // The fixed id 101 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(101, builder.build())
    }
}
