/*
 * Gates a guard button by the time elapsed since a saved activation date. Every query reads that
 * date from PreferencesHelper and maps it through getCurrentWaitingStep. Zero means the guard is
 * running, First and Second mean blocked, Third means free again, and no date means never
 * activated or switched off. Presses and a successful ad both call activateGuard, which stores the
 * current time, marks the view active and schedules a notification after First's hours. A click
 * counter, capped by MAX_CLICKS and reset at Third or after an ad, decides whether a press during
 * Zero simply switches off or forces the blocked phase.
 */
package com.velnolin.five_g_keeper.mvp

import android.content.Context
import android.util.Log

import com.velnolin.five_g_keeper.PreferencesHelper
import com.velnolin.five_g_keeper.WaitingStep
import com.velnolin.five_g_keeper.util.MAIN_TAG
import com.velnolin.five_g_keeper.util.getCurrentWaitingStep
import com.velnolin.five_g_keeper.util.getNextDate
import com.velnolin.five_g_keeper.util.setNextNotification

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Number of free switch-offs per guard period; once reached, a further press during Zero forces
 * the blocked phase instead.
 */
private const val MAX_CLICKS = 1

class MainPresenter(private val view: MainContract.View, private val context: Context) : MainContract.Presenter {

    private val preferencesHelper = PreferencesHelper()

    /**
     * With no date, the click is counted and the guard starts. Third starts a fresh guard without
     * counting a click. Zero switches off or blocks depending on the click limit. First and Second
     * do nothing.
     */
    override fun onButtonPress() {
        val date = preferencesHelper.getDate(context)
        if (date == null) {
            Log.d(MAIN_TAG, "onButtonPress(), activeDate == null")
            preferencesHelper.addNewClick(context)
            activateGuard()
            return
        }
        val waitingStep = getCurrentWaitingStep(date)
        when {
            waitingStep == WaitingStep.Third -> {
                Log.d(MAIN_TAG, "onButtonPress(), waitingStep == Third")
                activateGuard()
            }
            waitingStep == WaitingStep.Zero -> {
                if (!isClicksLimit()) {
                    // Under the limit the date is cleared, so later queries see the no-date state
                    // and the button stays usable.
                    preferencesHelper.saveNullDate(context)
                    preferencesHelper.addNewClick(context)
                    view.setInactive()
                } else {
                    // Shift the saved date back so the guard period is already over
                    val newDate = Calendar.getInstance().apply {
                        val additionalTime = 10 * 1000 // 10sec
                        // Example: at time T the saved date becomes T minus 10 s minus First's
                        // hours, so First's deadline already lies 10 s in the past and
                        // getCurrentWaitingStep reports First or a later step.
                        timeInMillis -= additionalTime + WaitingStep.First.waitingHour * 60 * 60 * 1000
                    }
                    preferencesHelper.saveDate(context, Date(newDate.timeInMillis))
                    view.setInactive()
                }
            }
            else -> {
                Log.d(MAIN_TAG, "WTF, button was blocked button was pressed")
            }
        }
    }

    override fun isGuardActive(): Boolean {
        val date = preferencesHelper.getDate(context)
        date?.let {
           return getCurrentWaitingStep(it) == WaitingStep.Zero
        }
        return false
    }

    override fun isButtonActive(): Boolean {
        val date = preferencesHelper.getDate(context)
        date?.let {
            val waitingStep = getCurrentWaitingStep(it)
            if (waitingStep == WaitingStep.Third) {
                // Reaching Third resets the click count, so this query also writes preferences.
                preferencesHelper.saveZeroClicks(context)
            }
            return waitingStep == WaitingStep.Third || waitingStep == WaitingStep.Zero
        }
        return false
    }

    override fun isVideoAdActive(): Boolean {
        val date = preferencesHelper.getDate(context)
        date?.let {
            val currentWaitingStep = getCurrentWaitingStep(it)
            return currentWaitingStep != WaitingStep.Zero && currentWaitingStep != WaitingStep.Third
        }
        // With no saved date the ad is offered as well.
        return true
    }

    override fun onWatchAdSuccess() {
        activateGuard()
        preferencesHelper.saveZeroClicks(context)
    }

    override fun getInfo(): String {
        val sdf = SimpleDateFormat("y-MM-dd HH:mm:ss", Locale.US)
        val date = preferencesHelper.getDate(context)
        // Stays empty when no date is saved or the step is Third.
        var information = ""
        date?.let {
            when (getCurrentWaitingStep(it)) {
                WaitingStep.Zero -> {
                    information = "Protected until: \n".plus(sdf.format(getNextDate(it, WaitingStep.First)))
                }
                WaitingStep.First, WaitingStep.Second -> {
                    information = "Blocked until: \n".plus(sdf.format(getNextDate(it, WaitingStep.Third)))
                }
                WaitingStep.Third -> {
                }
            }
        }
        return information
    }

    private fun isClicksLimit() = preferencesHelper.getCurrentCountOfClicks(context) >= MAX_CLICKS

    /**
     * Starting the guard also replaces any alarm set earlier, because setNextNotification cancels
     * the previous one first.
     */
    private fun activateGuard() {
        preferencesHelper.saveCurrentDate(context)
        view.setActive()
        setNextNotification(context, WaitingStep.First.waitingHour)
    }
}
