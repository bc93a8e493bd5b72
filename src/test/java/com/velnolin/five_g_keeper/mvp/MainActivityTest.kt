package com.velnolin.five_g_keeper.mvp

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.github.mikephil.charting.charts.PieChart
import com.velnolin.five_g_keeper.PreferencesHelper
import com.velnolin.five_g_keeper.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesHelper()

    private fun launch(): MainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    private fun MainActivity.ringColour() = requireViewById<PieChart>(R.id.chartPie).data!!.dataSet.colors[0]

    private fun hoursAfter(date: Date, hours: Int): String =
        SimpleDateFormat("y-MM-dd HH:mm:ss", Locale.US).format(Date(date.time + hours * 3_600_000L))

    @Test
    fun startShowsTheStoredState() {
        val unprotected = launch()
        assertEquals("5G Active\nWatch ads to unlock", unprotected.text(R.id.btnActive))
        assertEquals("Device is using 5G Network!\nYou are not protected!", unprotected.text(R.id.tvDescription))
        assertEquals("", unprotected.text(R.id.tvInfo))
        assertEquals(Color.parseColor("#64FF0000"), unprotected.ringColour())
        unprotected.onBackPressed()
        assertTrue(unprotected.isFinishing)

        preferences.saveCurrentDate(context)
        val protected = launch()
        assertEquals("5G Not Active", protected.text(R.id.btnActive))
        assertEquals("Device is protected\nfrom 5G", protected.text(R.id.tvDescription))
        assertEquals("Protected until: \n" + hoursAfter(preferences.getDateString(context)!!, 4), protected.text(R.id.tvInfo))
        assertEquals(Color.parseColor("#6400FF00"), protected.ringColour())
    }
}
