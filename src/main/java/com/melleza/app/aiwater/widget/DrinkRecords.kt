/*
 * Keeps today's drinks in the "widget_communicate" preferences and tells the widget providers to
 * redraw. addDrinkRecord first reads the stored day, then writes the total, count, record list and
 * a fresh date in one edit, so the stored date marks the day of the stored total. The other two
 * methods only write a selection or send broadcasts.
 */
package com.melleza.app.aiwater.widget

import android.content.Context
import android.content.Intent

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar
import java.util.Date

/**
 * Today's drinks in the "widget_communicate" preferences, which the widgets record into and read.
 */
object DrinkRecords {

    /**
     * Matches two instants by year and day of year in their calendars' zone, so any two hours of
     * one day match, and the same day of year in different years does not.
     */
    fun isSameDay(a: Calendar, b: Calendar): Boolean {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Adds one drink to today's total, count and records, newest first. A stored date from an
     * earlier day starts today from zero.
     */
    fun addDrinkRecord(context: Context, name: String, bottle: String, volume: Int) {
        val prefs = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE)
        val last = Calendar.getInstance()
        // With no stored date this is the epoch, an earlier day, so the first record starts from
        // zero.
        last.time = Date(prefs.getLong("sp_key_drink_date", 0L))
        var total = 0
        var count = 0
        val records = JSONArray()
        // The new record goes first and the stored ones follow, so index 0 is always the newest.
        records.put(JSONObject().put("name", name).put("bottle", bottle).put("volume", volume))
        if (isSameDay(Calendar.getInstance(), last)) {
            total = prefs.getInt("sp_key_drink_total", 0)
            count = prefs.getInt("sp_key_drink_count", 0)
            val stored = JSONArray(prefs.getString("sp_key_drink_records", "[]"))
            for (i in 0 until stored.length()) {
                records.put(stored.get(i))
            }
        }
        // Example: 200 over one drink today plus a 250 drink stores 450 and 2; a stored day of
        // yesterday with 900 over 5 drinks plus a 100 drink stores 100, 1 and a one-record list.
        prefs.edit()
            .putInt("sp_key_drink_total", total + volume)
            .putInt("sp_key_drink_count", count + 1)
            .putString("sp_key_drink_records", records.toString())
            .putLong("sp_key_drink_date", System.currentTimeMillis())
            .apply()
    }

    /**
     * Stores the index of the preset last chosen from a widget's presets, under that widget's key
     * followed by "_selection".
     */
    fun updateDrinkSelection(context: Context, widget: String, index: Int) {
        // The widget key "DrinkWidgetSmall3" gives "DrinkWidgetSmall3_selection".
        context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE).edit()
            .putInt(widget + "_selection", index)
            .apply()
    }

    /**
     * Sends the request code to each of the eight providers, so every placed widget redraws.
     */
    fun sendWidgetUpdate(context: Context, requestCode: Int) {
        // Each broadcast is explicit to one provider class and carries only request_code.
        listOf(
            SmallAppWidget1::class.java, SmallAppWidget2::class.java, SmallAppWidget3::class.java,
            SmallAppWidget4::class.java, SmallAppWidget5::class.java, SmallAppWidget6::class.java,
            MediumAppWidget1::class.java, MediumAppWidget2::class.java
        ).forEach { provider ->
            context.sendBroadcast(Intent(context, provider).putExtra("request_code", requestCode))
        }
    }
}
