/*
 * Shows the stored body weight on a widget, or a list face that opens /widgetListPage when
 * sp_key_very is not set. onUpdate redraws the ids the system passes. onReceive lets the framework
 * dispatch the broadcast and then redraws every instance of this provider whatever the request
 * code. For the system update action, the instances are therefore drawn once in onUpdate and again
 * right after. A tap on the weight face opens MainActivity at /weightPage.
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

/**
 * 小组件 - 体重
 */
public final class SmallAppWidget5 extends AppWidgetProvider {

    public final void updateWidgets(Context context, Intent intent) {
        Bundle bundle;
        // Request codes 1 and 6 only decide whether a log line is written. No branch returns, so
        // the refresh below runs for every intent, including null ones.
        if (intent == null || (bundle = intent.getExtras()) == null || bundle.getInt("request_code") != 1) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.getInt("request_code") == 6) {
                    Log.d("Widget", "SmallAppWidget5#onReceive() update widget");
                }
            }
        } else {
            Log.d("Widget", "SmallAppWidget5#onReceive() update widget");
        }

        // 不论请求码如何都刷新全部小组件
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, SmallAppWidget5.class.getName());
        // Collects every placed instance of this provider. With none placed, nothing is pushed.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            updateWeightWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void setWeightClickIntent(Context context, RemoteViews rv) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1005);
        intent.putExtra("request_page", "/weightPage");
        // Request code 1005 keeps this weight tap target apart from the other widgets'
        // PendingIntents, whose intents differ only in ignored extras.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1005, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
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
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Shares request code 1000 and an equal intent with the other list faces, so all list
        // faces use one PendingIntent.
        rv.setOnClickPendingIntent(R.id.root, pendingIntentMain);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    public final void updateWeightWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // An unset flag reads as false, which selects the list face.
        boolean isVery = sp.getBoolean("sp_key_very", false);
        if (isVery) {
            updateWeightDisplay(context, appWidgetManager, appWidgetId);
        } else {
            updateListWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void updateWeightDisplay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // An unset weight reads as 0, so the widget shows "0.0 kg".
        float weight = sp.getFloat("sp_key_weight", 0);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_weight);
        // The float is turned into text as it stands, with no rounding. For example, 65.5 becomes
        // "65.5 kg".
        rv.setTextViewText(R.id.weight_text, weight + " kg");

        setWeightClickIntent(context, rv);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "SmallAppWidget5#onReceive() intent:" + intent);
        super.onReceive(context, intent);
        updateWidgets(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "SmallAppWidget5#onUpdate() appWidgetIds:" + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateWeightWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
