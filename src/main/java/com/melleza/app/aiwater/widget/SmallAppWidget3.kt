/*
 * Home-screen widget that shows today's drink count, or a fallback launcher view while the stored
 * flag sp_key_very is false or absent. Every broadcast this provider receives goes first to the
 * base class's normal dispatch and then to handleIntent, which re-renders every instance of this
 * provider. A broadcast whose request_code equals ACTION_DRINK first looks up a preset in a JSON
 * list stored under the widget key, hands its name, bottle and volume to DrinkRecords, and only
 * then re-renders. Each render reads its state fresh from the "widget_communicate" preferences.
 * The sp_key_drink_direct preference decides whether a tap broadcasts back here or opens
 * MainActivity.
 */
package com.melleza.app.aiwater.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.RemoteViews

import com.melleza.app.aiwater.MainActivity
import com.melleza.app.aiwater.R

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar
import java.util.Date

class SmallAppWidget3 : AppWidgetProvider() {
    companion object {
        const val ACTION_DRINK = 8
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("Widget", "SmallAppWidget3#onReceive() intent:$intent")
        super.onReceive(context, intent)
        handleIntent(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widget", "SmallAppWidget3#onUpdate() appWidgetIds:${appWidgetIds.contentToString()}")
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun handleIntent(context: Context?, intent: Intent?) {
        // Request codes 1 and 6 only log. Every intent, whatever its code, still reaches the
        // refresh below, and getInt yields 0 when request_code is missing.
        if (intent != null && intent.extras != null && intent.extras!!.getInt("request_code") == 1) {
            Log.d("Widget", "SmallAppWidget3#onReceive() update widget")
        } else if (intent != null && intent.extras != null && intent.extras!!.getInt("request_code") == 6) {
            Log.d("Widget", "SmallAppWidget3#onReceive() update widget")
        } else if (intent != null && intent.extras != null && intent.extras!!.getInt("request_code") == ACTION_DRINK) {
            // Record a drink directly from the widget using the configured preset at the clicked index
            val widget = intent.extras?.getString("request_widget") ?: ""
            val index = intent.extras?.getInt("request_index") ?: 0
            // If no preset list is stored under the widget key, a default of four identical
            // presets with volume 100 is used, so indexes 0 to 3 resolve against that default.
            val jsonStr = context!!.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE).getString(
                widget,
                "[{\"name\": \"白水\", \"bottle\": \"bottle_icon_1\", \"volume\": 100},{\"name\": \"白水\", \"bottle\": \"bottle_icon_1\", \"volume\": 100},{\"name\": \"白水\", \"bottle\": \"bottle_icon_1\", \"volume\": 100},{\"name\": \"白水\", \"bottle\": \"bottle_icon_1\", \"volume\": 100}]"
            )
            val jsonArr = JSONArray(jsonStr)
            // JSONArray.get throws for an index outside the stored array, so the click index must
            // match the stored list's length.
            val jsonObj = jsonArr.get(index) as JSONObject
            val volume = jsonObj.getInt("volume")
            val bottle = jsonObj.getString("bottle")
            val name = jsonObj.getString("name")
            // The selection is stored, then the record is added, then an update is sent with code
            // 6. Code 6 is one of the codes the branch above only logs.
            DrinkRecords.updateDrinkSelection(context, widget, index)
            DrinkRecords.addDrinkRecord(context, name, bottle, volume)
            DrinkRecords.sendWidgetUpdate(context, 6)
        }
        // This runs after every branch, so the drink branch's writes are already in preferences
        // when the views are rebuilt.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The context is dereferenced here without a null check. A null context throws at this
        // point, after getInstance has already been called with it.
        val thisWidget = ComponentName(context!!.packageName, SmallAppWidget3::class.java.name)
        appWidgetManager.getAppWidgetIds(thisWidget).forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val prefs = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE)
        // The default of false means a fresh install shows the fallback view until sp_key_very is
        // written.
        val isVery = prefs.getBoolean("sp_key_very", false)
        if (isVery) {
            updateDrinkView(context, appWidgetManager, appWidgetId)
        } else {
            showDefaultView(context, appWidgetManager, appWidgetId)
        }
    }

    private fun showDefaultView(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The whole root opens MainActivity at /widgetListPage. Request code 1000 keeps this
        // PendingIntent apart from the drink-click one, and FLAG_UPDATE_CURRENT refreshes the
        // extras of any existing match.
        val views = RemoteViews(context.packageName, R.layout.widget_list)

        val launchI = Intent(context, MainActivity::class.java)
        launchI.addCategory(Intent.CATEGORY_LAUNCHER)
        launchI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        launchI.putExtra("request_code", 1000)
        launchI.putExtra("request_page", "/widgetListPage")
        val launchPI = PendingIntent.getActivity(context, 1000, launchI, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        views.setOnClickPendingIntent(R.id.root, launchPI)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun updateDrinkView(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val prefs = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE)
        val countUpdate = Calendar.getInstance()
        // A missing date reads as 0 ms since the epoch, which isSameDay compares against now.
        countUpdate.time = Date(prefs.getLong("sp_key_drink_date", 0L))
        // The stored count only applies when it was written today
        val compareDate = DrinkRecords.isSameDay(Calendar.getInstance(), countUpdate)
        var count = 0
        if (compareDate) {
            count = prefs.getInt("sp_key_drink_count", 0)
        }

        val views = RemoteViews(context.packageName, R.layout.widget_drink_count)
        views.setTextViewText(R.id.count_text, count.toString())
        // The whole root is the click target, and it always uses preset index 0.
        setClickIntent(context, views, prefs, R.id.root, 0)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun setClickIntent(context: Context, views: RemoteViews, prefs: SharedPreferences, elementId: Int, index: Int) {
        // Direct mode broadcasts to this provider's ACTION_DRINK branch, so the drink is recorded
        // without opening the app. Otherwise the same extras are sent to MainActivity.
        val isDirect = prefs.getBoolean("sp_key_drink_direct", false)
        if (isDirect) {
            val launchI = Intent(context, SmallAppWidget3::class.java)
            launchI.putExtra("request_code", ACTION_DRINK)
            launchI.putExtra("request_index", index)
            // This key is the preference key the ACTION_DRINK branch uses to read the preset list.
            launchI.putExtra("request_widget", "DrinkWidgetSmall3")
            // Both modes use request code 8, but getBroadcast and getActivity produce separate
            // PendingIntents. Every instance shares one of them, and its extras are overwritten on
            // each render.
            val launchPI = PendingIntent.getBroadcast(
                context,
                ACTION_DRINK,
                launchI,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setOnClickPendingIntent(elementId, launchPI)
        } else {
            val launchI = Intent(context, MainActivity::class.java)
            launchI.putExtra("request_code", ACTION_DRINK)
            launchI.putExtra("request_index", index)
            launchI.putExtra("request_widget", "DrinkWidgetSmall3")
            launchI.addCategory(Intent.CATEGORY_LAUNCHER)
            launchI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val launchPI = PendingIntent.getActivity(context, ACTION_DRINK, launchI, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            views.setOnClickPendingIntent(elementId, launchPI)
        }
    }
}
