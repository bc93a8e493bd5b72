/*
 * Stores and reads two values in one private SharedPreferences file: the last active date as a
 * formatted string, and a click counter. Every method opens the file itself, so the class keeps no
 * state between calls. Writes go through apply, which updates the in-memory values at once and
 * saves to disk asynchronously, so a read right after a write sees the new value.
 */
package com.velnolin.five_g_keeper

import android.content.Context
import android.content.SharedPreferences

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PreferencesHelper {

    companion object {
        /**
         * Dates are both written and parsed with this one pattern, so changing it breaks reading
         * of dates already stored. Locale.US keeps the output independent of the device locale.
         */
        val dateFormat = SimpleDateFormat("y-M-d H:m:s.S", Locale.US)
    }

    fun getDate(context: Context): Date? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        // A missing key gives null. A stored string that doesn't match the pattern makes parse
        // throw ParseException.
        val dateString = sharedPreferences.getString(LAST_ACTIVE_DATE_KEY, null) ?: return null
        return dateFormat.parse(dateString)
    }

    fun saveDate(context: Context, date: Date) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(LAST_ACTIVE_DATE_KEY, dateFormat.format(date))
        editor.apply()
    }

    /**
     * Behaves like saveDate called with the current moment.
     */
    fun saveCurrentDate(context: Context) {
        val date = Date()
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(LAST_ACTIVE_DATE_KEY, dateFormat.format(date))
        editor.apply()
    }

    fun saveNullDate(context: Context) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // A null value removes the key, so getDate then returns null.
        editor.putString(LAST_ACTIVE_DATE_KEY, null)
        editor.apply()
    }

    /**
     * This reads and then writes: with a stored count of 3 it stores 4, and with no stored count
     * it starts from 0 and stores 1.
     */
    fun addNewClick(context: Context) {
        val currentNum: Int = getCurrentCountOfClicks(context)
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt(COUNT_OF_CLICKS_KEY, currentNum + 1)
        editor.apply()
    }

    fun saveZeroClicks(context: Context) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt(COUNT_OF_CLICKS_KEY, 0)
        editor.apply()
    }

    fun getCurrentCountOfClicks(context: Context): Int {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_SETTINGS_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getInt(COUNT_OF_CLICKS_KEY, 0)
    }
}

private const val FILE_SETTINGS_NAME = "settingsFileName"
const val LAST_ACTIVE_DATE_KEY = "LastActiveDateKey"
const val COUNT_OF_CLICKS_KEY = "countOfClicksKey"
