/*
 * Robolectric tests that drive MainActivity through clicks and lifecycle changes and check what
 * the screen shows. The preferences store the guard date and press count, and the tests seed them
 * before launch and read them back afterward. Each press goes through the rewarded ad, whose load
 * finishes on a later main-looper turn and whose show() grants the reward at once, so the order of
 * presses and looper idling decides whether an ad is ready. Helpers read button text, the pie
 * chart's first colour and the background left after its transition, and compare times within one
 * minute.
 */
package com.velnolin.five_g_keeper.mvp

import android.app.AlarmManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.charts.PieChart
import com.velnolin.five_g_keeper.NotificationReceiver
import com.velnolin.five_g_keeper.PreferencesHelper
import com.velnolin.five_g_keeper.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesHelper()

    /**
     * Starting from the launcher intent drives the activity through create, start and resume, as a
     * user launch does.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java,
        context.packageManager.getLaunchIntentForPackage(context.packageName)).setup()

    private fun launch(): MainActivity = start().get()

    private fun MainActivity.press() = requireViewById<TextView>(R.id.btnActive).performClick()

    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Reads the first colour of the pie data set, which the tests use as the ring's state colour.
     */
    private fun MainActivity.ringColour() = requireViewById<PieChart>(R.id.chartPie).data!!.dataSet.colors[0]

    /** Draws the screen's background, lets its transition end, and returns the colour left on top. */
    private fun MainActivity.backgroundColour(): Int {
        // Only the paint colour of the last drawRect call survives, so the second draw reports the
        // final layer.
        var colour = 0
        val canvas = object : Canvas() {
            override fun drawRect(rect: Rect, paint: Paint) { colour = paint.color }
        }
        val background = requireViewById<View>(R.id.layoutMain).background
        background.draw(canvas)
        // Advances main-looper time by two seconds so the transition has finished before the
        // second draw.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        background.draw(canvas)
        return colour
    }

    private fun hoursAgo(hours: Double) = Date(System.currentTimeMillis() - (hours * 3_600_000).toLong())

    /**
     * A one-minute tolerance absorbs the time that passes between an action and the check.
     */
    private fun assertAbout(expectedMillis: Long, actualMillis: Long) =
        assertTrue("$actualMillis is not about $expectedMillis", Math.abs(expectedMillis - actualMillis) < 60_000)

    /**
     * Expects a freshly stored date near now, the protected texts, an end time 4 hours after that
     * date and the protected ring colour.
     */
    private fun assertProtected(activity: MainActivity) {
        val date = preferences.getDate(context)!!
        assertAbout(System.currentTimeMillis(), date.time)
        assertEquals("5G Not Active", activity.text(R.id.btnActive))
        assertEquals("Device is protected\nfrom 5G", activity.text(R.id.tvDescription))
        assertEquals("Protected until: \n" + hoursAfter(date, 4), activity.text(R.id.tvInfo))
        assertEquals(Color.parseColor("#6400FF00"), activity.ringColour())
    }

    /**
     * The expected text uses this pattern in Locale.US, so any change to the screen's date format
     * must match it.
     */
    private fun hoursAfter(date: Date, hours: Int): String =
        SimpleDateFormat("y-MM-dd HH:mm:ss", Locale.US).format(Date(date.time + hours * 3_600_000L))

    @Test
    fun startShowsTheStoredState() {
        // Nothing is stored yet, so the screen starts in the unprotected state with empty info
        // text.
        val unprotected = launch()
        assertEquals("5G Active\nWatch ads to unlock", unprotected.text(R.id.btnActive))
        assertEquals("Device is using 5G Network!\nYou are not protected!", unprotected.text(R.id.tvDescription))
        assertEquals("", unprotected.text(R.id.tvInfo))
        assertEquals(Color.parseColor("#64FF0000"), unprotected.ringColour())
        unprotected.onBackPressed()
        assertTrue(unprotected.isFinishing)

        // Stores a current date and launches again, to check that the protected state comes from
        // preferences alone.
        preferences.saveCurrentDate(context)
        assertProtected(launch())
    }

    @Test
    fun rewardedAdTurnsTheGuardOn() {
        // One stored click before the press checks that a reward resets the count to 0.
        preferences.addNewClick(context)
        val activity = launch()
        activity.press()

        assertProtected(activity)
        assertEquals(0, preferences.getCurrentCountOfClicks(context))
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The reward is expected to schedule the first reminder 4 hours from now, with an intent
        // aimed at NotificationReceiver.
        assertAbout(System.currentTimeMillis() + 4 * 3_600_000L, alarm.triggerAtMs)
        assertEquals(NotificationReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun pressBeforeTheAdLoadedChangesNothing() {
        val activity = launch()
        activity.press() // the reward turns the guard on and requests a fresh ad
        activity.press() // the guard turns off
        activity.press() // the fresh ad hasn't loaded yet
        // Lets the queued toast and the pending ad load run before the toast text is read.
        ShadowLooper.idleMainLooper()

        assertEquals("The AD wasn't loaded yet.", ShadowToast.getTextOfLatestToast())
        assertNull(preferences.getDate(context))
        // The count of 1 comes from the second press, which turned the guard off; the rejected
        // third press changed nothing.
        assertEquals(1, preferences.getCurrentCountOfClicks(context))
    }

    @Test
    fun pressWhileProtectedTurnsTheGuardOff() {
        preferences.saveCurrentDate(context)
        val activity = launch()
        activity.press()

        assertNull(preferences.getDate(context))
        assertEquals(1, preferences.getCurrentCountOfClicks(context))
        assertTrue(activity.text(R.id.btnActive).startsWith("5G Active"))
        assertEquals(Color.parseColor("#64FF0000"), activity.ringColour())
        assertEquals("Device is using 5G Network!\nYou are not protected!", activity.text(R.id.tvDescription))
        assertEquals("", activity.text(R.id.tvInfo))
        // A press that turns the guard off is expected to leave the dark red background, #3E1010,
        // after the transition.
        assertEquals(Color.parseColor("#3E1010"), activity.backgroundColour())
    }

    @Test
    fun pressAtTheLimitEndsTheGuardPeriod() {
        preferences.saveCurrentDate(context)
        // With one click already stored, the next press while protected is expected to end the
        // guard period instead of only turning it off.
        preferences.addNewClick(context)
        val activity = launch()
        activity.press()

        val date = preferences.getDate(context)!!
        // The stored date is expected to move back 4 hours and 10 seconds, that is 14,410,000 ms
        // before now, which places it just inside the first waiting step.
        assertAbout(System.currentTimeMillis() - 4 * 3_600_000L - 10_000, date.time)
        // In a waiting step the info text shows the stored date plus 36 hours, when the button
        // becomes free again.
        assertEquals("Blocked until: \n" + hoursAfter(date, 36), activity.text(R.id.tvInfo))
        assertEquals("Device is using 5G Network!\nYou are not protected!", activity.text(R.id.tvDescription))
    }

    @Test
    fun waitingPeriodsBlockThenFreeTheButton() {
        // Five hours ago falls in the first waiting step, so the button stays locked and shows the
        // unlock text.
        val blocked = hoursAgo(5.0)
        preferences.saveDate(context, blocked)
        val activity = launch()
        assertEquals("Blocked until: \n" + hoursAfter(blocked, 36), activity.text(R.id.tvInfo))
        assertEquals("5G Active\nWatch ads to unlock", activity.text(R.id.btnActive))

        preferences.saveDate(context, hoursAgo(37.0))
        // Keeps the controller so the same activity can be paused and resumed later in the test.
        val screen = start()
        val free = screen.get()
        assertEquals("", free.text(R.id.tvInfo))
        free.press()
        assertProtected(free)
        // After a successful press the background is expected to settle on the dark green #0F3312.
        assertEquals(Color.parseColor("#0F3312"), free.backgroundColour())

        // The guard period runs out while the screen is away, and it comes back more than once.
        preferences.saveDate(context, hoursAgo(5.0))
        // Two pause-resume cycles check that repeated resumes still settle on the unprotected
        // background rather than a stale or half-finished one.
        screen.pause().resume().pause().resume()
        assertEquals(Color.parseColor("#3E1010"), free.backgroundColour())
    }
}
