/*
 * Robolectric tests for the time rules that decide the waiting step and the button state. Each
 * test works on a stored date set a given number of hours before now. The step is expected to
 * change at 4, 12 and 36 hours. Only at the last step is the button free and the press count
 * cleared. A further test checks that a date written to preferences reads back unchanged and can
 * be cleared.
 */
package com.velnolin.five_g_keeper

import android.content.Context

import com.velnolin.five_g_keeper.mvp.MainContract
import com.velnolin.five_g_keeper.mvp.MainPresenter
import com.velnolin.five_g_keeper.util.getCurrentWaitingStep

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WaitingRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesHelper()

    /**
     * Hours are converted to milliseconds and truncated; 5.0 hours gives 18,000,000 ms before now.
     */
    private fun hoursAgo(hours: Double) = Date(System.currentTimeMillis() - (hours * 3_600_000).toLong())

    @Test
    fun stepsChangeAtTheirThresholds() {
        // One minute either side of each threshold keeps the checks clear of the small delay
        // between building the date and reading it.
        val minute = 1 / 60.0
        assertEquals(WaitingStep.Zero, getCurrentWaitingStep(hoursAgo(4 - minute)))
        assertEquals(WaitingStep.First, getCurrentWaitingStep(hoursAgo(4 + minute)))
        assertEquals(WaitingStep.First, getCurrentWaitingStep(hoursAgo(12 - minute)))
        assertEquals(WaitingStep.Second, getCurrentWaitingStep(hoursAgo(12 + minute)))
        assertEquals(WaitingStep.Second, getCurrentWaitingStep(hoursAgo(36 - minute)))
        assertEquals(WaitingStep.Third, getCurrentWaitingStep(hoursAgo(36 + minute)))
    }

    @Test
    fun buttonCheckResetsThePressCountOnlyAtTheThirdStep() {
        // The view does nothing, since only the presenter's result and its side effect on the
        // click count are checked.
        val presenter = MainPresenter(object : MainContract.View {
            override fun setActive() {}
            override fun setInactive() {}
        }, context)
        // One stored click gives the reset something to clear, so it can be observed.
        preferences.addNewClick(context)

        // Five hours ago falls in the first step, between 4 and 12 hours, which keeps the button
        // blocked and the count at 1.
        preferences.saveDate(context, hoursAgo(5.0))
        assertFalse(presenter.isButtonActive())
        assertEquals(1, preferences.getCurrentCountOfClicks(context))

        // Thirty-seven hours ago is past the 36-hour threshold, so the button is active and the
        // count drops to 0.
        preferences.saveDate(context, hoursAgo(37.0))
        assertTrue(presenter.isButtonActive())
        assertEquals(0, preferences.getCurrentCountOfClicks(context))
    }

    @Test
    fun storedDateIsReadBackAsWritten() {
        assertNull(preferences.getDate(context))
        // The millisecond part 004 checks that a stored date keeps millisecond precision.
        val date = Date(1_780_000_123_004L)
        preferences.saveDate(context, date)
        assertEquals(date, preferences.getDate(context))
        preferences.saveNullDate(context)
        assertNull(preferences.getDate(context))
    }
}
