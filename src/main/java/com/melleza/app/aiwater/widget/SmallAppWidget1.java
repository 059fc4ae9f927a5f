/*
 * Keeps each placed instance of this widget showing today's drink total, read from the
 * widget_communicate preferences. System updates reach onUpdate, which redraws the ids it is
 * given. Every broadcast also passes through onReceive, which runs the framework dispatch first
 * and then redraws all instances only when request_code is 1 or 6. Each redraw builds a new
 * RemoteViews, adds a tap that opens MainActivity at /home, and pushes it to the AppWidgetManager.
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
 * 小组件 - 喝水 - 简单
 */
public final class SmallAppWidget1 extends AppWidgetProvider {

    public final void updateWidgets(Context context, Intent intent) {
        Bundle bundle;
        // Returns unless the extras carry request_code 1 or 6. A null intent, absent extras or a
        // missing key all read as 0, the Bundle.getInt default, so they return. For example, code
        // 6 fails the first clause but passes the negated second one, so the method continues.
        if ((intent == null || (bundle = intent.getExtras()) == null || bundle.getInt("request_code") != 1) && !(intent != null && (bundle = intent.getExtras()) != null && bundle.getInt("request_code") == 6)) {
            return;
        }

        Log.d("Widget", "SmallAppWidget1#onReceive() update widget");
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, SmallAppWidget1.class.getName());
        // Gets every placed instance of this provider, not only the ids a broadcast might name. If
        // none are placed, the loop does nothing.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void setHomeClickIntent(Context context, RemoteViews rv) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1001);
        intent.putExtra("request_page", "/home");
        // Request code 1001 keeps this PendingIntent separate from the other widgets' launch
        // intents, which differ only in extras that PendingIntent matching ignores.
        // FLAG_UPDATE_CURRENT rewrites those extras on an existing match.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.root, pendingIntentMain);
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // A missing date reads as 0, the epoch.
        long timestamp = sp.getLong("sp_key_drink_date", 0L);
        final Calendar calendarLast = Calendar.getInstance();
        calendarLast.setTime(new Date(timestamp));
        Calendar calendarCurrent = Calendar.getInstance();
        int drinkTotal = 0;
        // The stored total is shown only when DrinkRecords.isSameDay returns true for now and the
        // stored date; otherwise the widget shows 0.
        if (DrinkRecords.INSTANCE.isSameDay(calendarCurrent, calendarLast)) {
            drinkTotal = sp.getInt("sp_key_drink_total", 0);
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_drink_simple);
        rv.setTextViewText(R.id.drink_total_text, String.valueOf(drinkTotal));

        // 点击后自动跳转到首页-喝水
        setHomeClickIntent(context, rv);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "SmallAppWidget1#onReceive() intent:" + intent);
        super.onReceive(context, intent);
        updateWidgets(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "SmallAppWidget1#onUpdate() appWidgetIds:" + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
