/*
 * Drives a drink widget with two faces, chosen on each redraw by the sp_key_very flag in
 * widget_communicate. When the flag is set, a detail layout shows today's total, the amount left
 * against a goal, the drink count and the current month and day. Otherwise a list layout opens
 * /widgetListPage when tapped. onUpdate redraws the ids the system passes. onReceive hands each
 * broadcast to the framework, then redraws every instance only for request_code 1 or 6. Both paths
 * go through updateDrinkWidget, so the flag is reread each time.
 */
package com.melleza.app.aiwater.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.melleza.app.aiwater.MainActivity;
import com.melleza.app.aiwater.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 小组件 - 喝水 - 详细
 */
public final class SmallAppWidget2 extends AppWidgetProvider {

    public final void updateWidgets(Context context, Intent intent) {
        Bundle bundle;
        // Continues only for request_code 1 or 6. A null intent, missing extras or a missing key
        // give 0 and return here.
        if ((intent == null || (bundle = intent.getExtras()) == null || bundle.getInt("request_code") != 1) && !(intent != null && (bundle = intent.getExtras()) != null && bundle.getInt("request_code") == 6)) {
            return;
        }

        Log.d("Widget", "SmallAppWidget2#onReceive() update widget");
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, SmallAppWidget2.class.getName());
        // Refreshes all placed instances of this provider, not just the ones named by a system
        // update.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            updateDrinkWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void setHomeClickIntent(Context context, RemoteViews rv) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1002);
        intent.putExtra("request_page", "/home");
        // Request code 1002 separates this tap target from the other widgets' MainActivity
        // intents. Those intents differ only in extras, which do not count when matching
        // PendingIntents.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1002, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.root, pendingIntentMain);
    }

    public final void updateListWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list);

        // 点击后跳转到组件列表
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1000);
        intent.putExtra("request_page", "/widgetListPage");
        // The weight widgets' list faces use the same request code 1000 and an equal intent, so
        // all of them resolve to one shared PendingIntent. FLAG_UPDATE_CURRENT then rewrites the
        // same extras each time.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.root, pendingIntentMain);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    public final void updateDrinkWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        boolean isVery = sp.getBoolean("sp_key_very", false);
        // An unset flag reads as false, so the list face is shown until the app writes true.
        if (isVery) {
            updateDrinkProgress(context, appWidgetManager, appWidgetId);
        } else {
            updateListWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void updateDrinkProgress(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // The goal falls back to 1600 when it has never been stored.
        int drinkGoal = sp.getInt("sp_key_drink_goals", 1600);
        long timestamp = sp.getLong("sp_key_drink_date", 0L);
        final Calendar calendarLast = Calendar.getInstance();
        calendarLast.setTime(new Date(timestamp));
        Calendar calendarCurrent = Calendar.getInstance();
        int drinkTotal = 0;
        int drinkCount = 0;
        // Total and count are both reset to 0 unless isSameDay accepts the stored date, so neither
        // figure is shown without the other.
        if (DrinkRecords.INSTANCE.isSameDay(calendarCurrent, calendarLast)) {
            drinkTotal = sp.getInt("sp_key_drink_total", 0);
            drinkCount = sp.getInt("sp_key_drink_count", 0);
        }

        // Calendar.MONTH counts from 0, hence the +1. For March 5 this builds 2+1 then 5, giving
        // 3月5日.
        String monthStr = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
        String dayOfMonthStr = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
        String dateStr = monthStr + dayOfMonthStr;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_drink_detail);
        rv.setTextViewText(R.id.drink_total_text, drinkTotal + "ml");
        // Clamped at zero so an exceeded goal never shows a negative amount. With goal 1600 and
        // total 600 it shows 1000ml; with total 1800 it shows 0ml.
        rv.setTextViewText(R.id.remaining_text, Math.max((drinkGoal - drinkTotal), 0) + "ml");
        rv.setTextViewText(R.id.drink_count_text, String.valueOf(drinkCount));
        rv.setTextViewText(R.id.date_text, dateStr);

        // 点击后自动跳转到首页-喝水
        setHomeClickIntent(context, rv);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "SmallAppWidget2#onReceive() intent:" + intent);
        super.onReceive(context, intent);
        updateWidgets(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "SmallAppWidget2#onUpdate() appWidgetIds:" + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateDrinkWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
