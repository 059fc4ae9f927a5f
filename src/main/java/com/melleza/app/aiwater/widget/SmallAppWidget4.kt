/*
 * Home-screen widget that shows today's intake against a goal as a drawn progress bar plus the
 * first two stored drink records, or the same fallback launcher view while sp_key_very is unset.
 * Any broadcast this provider receives is first dispatched by the base class, and then every
 * instance is re-rendered. Request codes 1 and 6 only add a log line, and no other code has its
 * own branch. Each render reads the "widget_communicate" preferences. The total and records count
 * only when sp_key_drink_date falls on the current day, and the goal is always read.
 * createProgressBitmap builds a throwaway view tree and captureView draws it into a Bitmap for the
 * RemoteViews.
 */
package com.melleza.app.aiwater.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews

import com.melleza.app.aiwater.MainActivity
import com.melleza.app.aiwater.R

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.math.min
import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

class SmallAppWidget4 : AppWidgetProvider() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("Widget", "SmallAppWidget4#onReceive() intent:$intent")
        super.onReceive(context, intent)
        handleIntent(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widget", "SmallAppWidget4#onUpdate() appWidgetIds:${appWidgetIds.contentToString()}")
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * The view must already be laid out with a non-zero size, since createBitmap rejects a width
     * or height of 0. Translating by the negative scroll offset draws scrolled content starting at
     * the bitmap's origin.
     */
    private fun captureView(view: View): Bitmap {
        val width = view.width
        val height = view.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
        view.draw(canvas)
        return bitmap
    }

    // Renders a 200x14 progress bar offscreen, since RemoteViews cannot scale a fill view by percentage
    private fun createProgressBitmap(context: Context, progress: Int): Bitmap {
        val container = FrameLayout(context)
        container.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // These raw ints are passed as MeasureSpecs with zero mode bits. The explicit layout calls
        // are what fix each view's pixel bounds.
        container.measure(200, 14)
        container.layout(0, 0, 200, 14)
        val progressBackground = ImageView(context).apply {
            setBackgroundResource(R.drawable.progress_track)
        }
        progressBackground.measure(200, 14)
        progressBackground.layout(0, 0, 200, 14)
        val progressFill = ImageView(context).apply {
            setBackgroundResource(R.drawable.progress_fill)
        }
        // The fill width is 200 px scaled by progress. For example, 37 gives 74 px and 0 gives 0
        // px. The caller clamps progress to at most 100, so the fill never exceeds the track.
        progressFill.measure((200 * progress.toDouble() / 100).roundToInt(), 14)
        progressFill.layout(0, 0, (200 * progress.toDouble() / 100).roundToInt(), 14)
        // The track is added before the fill, so the fill draws on top of it.
        container.addView(progressBackground)
        container.addView(progressFill, FrameLayout.LayoutParams((200 * progress.toDouble() / 100).roundToInt(), 14))
        return captureView(container)
    }

    private fun handleIntent(context: Context?, intent: Intent?) {
        if (intent != null && intent.extras != null && intent.extras!!.getInt("request_code") == 1) {
            Log.d("Widget", "SmallAppWidget4#onReceive() update widget")
        } else if (intent != null && intent.extras != null && intent.extras!!.getInt("request_code") == 6) {
            Log.d("Widget", "SmallAppWidget4#onReceive() update widget")
        }
        // The refresh runs for every intent, including ones with no extras.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context!!.packageName, SmallAppWidget4::class.java.name)
        appWidgetManager.getAppWidgetIds(thisWidget).forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val prefs = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE)
        val isVery = prefs.getBoolean("sp_key_very", false)
        if (isVery) {
            updateDrinkView(context, appWidgetManager, appWidgetId)
        } else {
            showDefaultView(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Request code 1004 differs from the 1000 used by the fallback view. That keeps the two launch
     * PendingIntents distinct even though both target MainActivity.
     */
    private fun bindOpenAppClick(context: Context, views: RemoteViews) {
        val launchI = Intent(context, MainActivity::class.java)
        launchI.addCategory(Intent.CATEGORY_LAUNCHER)
        launchI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        launchI.putExtra("request_code", 1004)
        launchI.putExtra("request_page", "/home")
        val launchPI = PendingIntent.getActivity(context, 1004, launchI, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        views.setOnClickPendingIntent(R.id.root, launchPI)
    }

    private fun showDefaultView(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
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
        var total = 0
        val drinkArr: JSONArray
        val drinkList: MutableList<JSONObject> = ArrayList()
        // Today's total and the two latest records are only shown when they were written today
        if (DrinkRecords.isSameDay(Calendar.getInstance(), countUpdate)) {
            total = prefs.getInt("sp_key_drink_total", 0)
            val drinkRecords = prefs.getString("sp_key_drink_records", "[]")
            drinkArr = JSONArray(drinkRecords)
            // Only entries 0 and 1 of the stored array are taken. With fewer entries, the list
            // stays shorter and the matching rows are hidden below.
            if (drinkArr.length() > 0) {
                drinkList.add(drinkArr.get(0) as JSONObject)
            }
            if (drinkArr.length() > 1) {
                drinkList.add(drinkArr.get(1) as JSONObject)
            }
        }
        // The goal defaults to 1600. For example, a total of 400 gives 25%, and a total of 2000
        // gives 125, which is clamped to 100. A goal of 0 gives 0% instead of dividing.
        val goal = prefs.getInt("sp_key_drink_goals", 1600)
        val percent = if (goal == 0) 0 else min(100, (total * 100.0 / goal).roundToInt())

        val views = RemoteViews(context.packageName, R.layout.widget_drink_progress)
        // The label is a fixed prefix followed by the total in ml.
        views.setTextViewText(R.id.drank_text, "已喝${total}ml")
        views.setTextViewText(R.id.percent_text, "${percent}%")
        views.setImageViewBitmap(R.id.progress_image, createProgressBitmap(context, percent))
        if (drinkList.size > 0) {
            views.setViewVisibility(R.id.first_record_layout, View.VISIBLE)
            views.setTextViewText(R.id.first_record_name, drinkList[0].getString("name"))
            // For a numeric volume, getString returns the number's text form.
            views.setTextViewText(R.id.first_record_volume, drinkList[0].getString("volume"))
            views.setImageViewResource(
                R.id.first_record_icon,
                context.resources.getIdentifier(drinkList[0].getString("bottle"), "mipmap", "com.melleza.app.aiwater")
            )
        } else {
            // INVISIBLE keeps the row's space, so the layout does not shift when fewer than two
            // records exist.
            views.setViewVisibility(R.id.first_record_layout, View.INVISIBLE)
        }
        if (drinkList.size > 1) {
            views.setViewVisibility(R.id.second_record_layout, View.VISIBLE)
            views.setTextViewText(R.id.second_record_name, drinkList[1].getString("name"))
            views.setTextViewText(R.id.second_record_volume, drinkList[1].getString("volume"))
            views.setImageViewResource(
                R.id.second_record_icon,
                context.resources.getIdentifier(drinkList[1].getString("bottle"), "mipmap", "com.melleza.app.aiwater")
            )
        } else {
            views.setViewVisibility(R.id.second_record_layout, View.INVISIBLE)
        }
        // In this view, a tap opens /home rather than recording a drink.
        bindOpenAppClick(context, views)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
