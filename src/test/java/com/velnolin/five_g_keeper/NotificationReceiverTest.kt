/*
 * Robolectric tests for the reminder alarm chain. Each test stores a guard date some hours in the
 * past, or none, schedules the reminder and fires it through the shadow AlarmManager. It then
 * inspects the notification that was posted and the alarm left for the next step. Robolectric
 * builds a fresh application for each test, so stored dates and alarms don't leak between tests.
 */
package com.velnolin.five_g_keeper

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.velnolin.five_g_keeper.mvp.MainActivity
import com.velnolin.five_g_keeper.util.setNextNotification

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system AlarmManager, so tests can read scheduled alarms and fire them without
     * waiting.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications = context.getSystemService(NotificationManager::class.java)!!

    /** Stores a date [hours] ago, then fires the app's reminder alarm as Android would. */
    private fun fireReminder(hours: Double?) {
        // A null argument skips saving, so no date is stored; 4.02 hours becomes 14,472,000 ms
        // before now.
        hours?.let { PreferencesHelper().saveDate(context, Date(System.currentTimeMillis() - (it * 3_600_000).toLong())) }
        setNextNotification(context, 0)
        // The non-null assertion makes the test fail at once if scheduling left no alarm to fire.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // Runs the work that firing queued on the main looper, so the notification and the next
        // alarm exist before any assertion.
        ShadowLooper.idleMainLooper()
    }

    private fun assertNextAlarmIn(hours: Int) {
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Allows one minute of drift between scheduling and checking; for 8 hours the trigger must
        // lie within 60,000 ms of now plus 28,800,000 ms.
        assertTrue(Math.abs(System.currentTimeMillis() + hours * 3_600_000L - alarm.triggerAtMs) < 60_000)
    }

    @Test
    fun reminderIsPostedAndTheNextOneSet() {
        // 0.02 hours is 72 seconds, so the date sits just past the 4-hour threshold tested in
        // WaitingRulesTest.
        fireReminder(4.02)

        val notification = shadowOf(notifications).getNotification(101)
        assertEquals("CHANNEL_ID", notification.channelId)
        assertNotNull(notifications.getNotificationChannel("CHANNEL_ID"))
        assertEquals("5G protection disabled", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Activate right now!", notification.extras.getString(Notification.EXTRA_TEXT))
        val open = shadowOf(notification.contentIntent)
        assertTrue(open.isActivity)
        assertEquals(MainActivity::class.java.name, open.savedIntent.component!!.className)
        // After the 4-hour reminder the next one is expected 8 hours on, at the 12-hour mark.
        assertNextAlarmIn(8)
    }

    @Test
    fun chainFollowsTheWaitingSteps() {
        fireReminder(12.02)
        // At the 12-hour step the next reminder is expected 24 hours on, at the 36-hour mark.
        assertNextAlarmIn(24)

        // Clearing the first notification means the count below sees only the one posted at the
        // 36-hour step.
        notifications.cancelAll()
        fireReminder(36.02)
        assertEquals(1, shadowOf(notifications).size())
        // The 36-hour step is the last, so the chain schedules no further alarm.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun noStoredDatePostsAndSchedulesNothing() {
        fireReminder(null)
        assertEquals(0, shadowOf(notifications).size())
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
