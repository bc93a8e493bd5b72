/*
 * Time helpers shared by the presenter. getNextDate adds a step's hours to a date, and isAfterStep
 * compares the current time against that result. getCurrentWaitingStep checks Third, then Second,
 * then First, and returns the first one whose deadline has passed, or Zero if none has.
 * setNextNotification schedules a one-shot wake-up alarm aimed at NotificationReceiver.
 */
package com.velnolin.five_g_keeper.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.velnolin.five_g_keeper.NotificationReceiver
import com.velnolin.five_g_keeper.WaitingStep

import java.util.Calendar
import java.util.Date

fun setNextNotification(context: Context, hours: Int) {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    calendar.add(Calendar.HOUR, hours)
    // The request code and intent are the same on every call, so cancel drops any earlier alarm
    // and only one stays scheduled.
    val pendingIntent = PendingIntent.getBroadcast(context, 0,
            Intent(context, NotificationReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(pendingIntent)
    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
}

fun getCurrentWaitingStep(activeDate: Date): WaitingStep {
    return when {
        isAfterStep(activeDate, WaitingStep.Third) -> WaitingStep.Third
        isAfterStep(activeDate, WaitingStep.Second) -> WaitingStep.Second
        isAfterStep(activeDate, WaitingStep.First) -> WaitingStep.First
        else -> WaitingStep.Zero
    }
}

fun getNextDate(date: Date, waitingStep: WaitingStep): Date {
    val calendar = Calendar.getInstance().apply {
        timeInMillis = date.time
        add(Calendar.HOUR, waitingStep.waitingHour)
    }
    return Date(calendar.timeInMillis)
}

private fun isAfterStep(activeDate: Date, waitingStep: WaitingStep): Boolean {
    // The check is strictly after, so at the exact deadline the step has not yet been reached.
    return Date().after(getNextDate(activeDate, waitingStep))
}
