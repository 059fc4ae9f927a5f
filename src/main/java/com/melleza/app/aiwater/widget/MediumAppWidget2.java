/*
 * Renders a home-screen widget with today's drink total, the amount left to the goal, a percentage
 * and progress bar, and four drink buttons, taking every value from the widget_communicate shared
 * preferences. System updates and any received broadcast both lead to updateWidget for each
 * instance, which shows either the full drink layout or a placeholder linking to the widget list
 * page, chosen by the sp_key_very flag. When direct mode is on, a drink button broadcasts to this
 * provider and handleRequest records that drink via DrinkRecords, then redraws all instances;
 * otherwise the button opens MainActivity with matching extras. The progress bar is assembled from
 * views in code and drawn into a 90×4 bitmap.
 */
package com.melleza.app.aiwater.widget;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.melleza.app.aiwater.MainActivity;
import com.melleza.app.aiwater.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public final class MediumAppWidget2 extends AppWidgetProvider {
    /**
     * Draws an already laid-out view into a fresh ARGB bitmap of its size; a zero width or height
     * would make createBitmap fail, so layout must come first.
     */
    public final Bitmap toBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(bitmap);
        // Offsetting by the negative scroll position moves the view's visible content to the
        // bitmap origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    public final Bitmap buildProgressBitmap(Context context, int percent) {
        // Maps percent onto the 90-pixel track: 64% gives 64*90/100 = 57.6, rounded to 58 pixels;
        // percent is kept within 0..100 by updateDrinkWidget, so the fill spans 0..90.
        int fillWidth = MathKt.roundToInt((percent * 90) / 100.0d);
        FrameLayout frameLayout = new FrameLayout(context);
        // An explicit transparent background keeps the frame itself from painting anything behind
        // the track and fill.
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The raw sizes serve as measure specs without mode bits; the following layout call sets
        // the bounds that determine the bitmap size.
        frameLayout.measure(90, 4);
        frameLayout.layout(0, 0, 90, 4);
        ImageView track = new ImageView(context);
        track.setBackgroundResource(R.drawable.progress_track);
        track.measure(90, 4);
        track.layout(0, 0, 90, 4);
        ImageView fill = new ImageView(context);
        fill.setBackgroundResource(R.drawable.progress_fill2);
        fill.measure(fillWidth, 4);
        fill.layout(0, 0, fillWidth, 4);
        // Adding the track first makes the fill draw above it; since the frame never joins a
        // window, the hand-set bounds above are what gets drawn.
        frameLayout.addView(track);
        frameLayout.addView(fill, new FrameLayout.LayoutParams(fillWidth, 4));
        return toBitmap(frameLayout);
    }

    public final void handleRequest(Context context, Intent intent) {
        Bundle extras;
        // No intent, no extras or no request_code key all produce 0, which skips every branch and
        // goes straight to the refresh.
        int requestCode = (intent == null || (extras = intent.getExtras()) == null) ? 0 : extras.getInt("request_code");
        // Codes 1 and 6 just log; the redraw happens in the refresh loop below.
        if (requestCode == 1) {
            Log.d("Widget", "MediumAppWidget2#onReceive() update widget");
        } else if (requestCode == 6) {
            Log.d("Widget", "MediumAppWidget2#onReceive() update widget");
        } else if (requestCode == 3 || requestCode == 31 || requestCode == 32 || requestCode == 33) {
            // A drink button tapped in direct mode records the drink right away
            Bundle indexExtras = intent.getExtras();
            // Defaults to slot 0 if request_index is missing; intent is known non-null here since
            // its extras supplied a nonzero code.
            int index = indexExtras != null ? indexExtras.getInt("request_index") : 0;
            // A null context raises NullPointerException here, before preferences are touched.
            Intrinsics.checkNotNull(context);
            SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
            WidgetPrefKeys.PrefKeyProvider keyProvider = WidgetPrefKeys.Companion;
            // Looks up the tapped slot's volume, name and icon using WidgetPrefKeys, with
            // fallbacks of 100 ml, the default name and bottle_icon_1, matching the display
            // defaults.
            int volume = sp.getInt(keyProvider.volumeKey(index), 100);
            String name = sp.getString(keyProvider.nameKey(index), "白水");
            String pic = sp.getString(keyProvider.picKey(index), "bottle_icon_1");
            DrinkRecords drinkRecords = DrinkRecords.INSTANCE;
            // Passes the slot to DrinkRecords, records a drink with the slot's values, and
            // requests a widget update with code 6.
            drinkRecords.updateDrinkSelection(context, "sp_key_drink", index);
            Intrinsics.checkNotNull(pic);
            drinkRecords.addDrinkRecord(context, name, pic, volume);
            drinkRecords.sendWidgetUpdate(context, 6);
        }
        // Every request ends with a refresh of all instances of this widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        String name = MediumAppWidget2.class.getName();
        // Collects all placed instances of this provider; with none placed, the loop does nothing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(packageName, name));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Binds one drink button. If sp_key_drink_direct is set, a tap broadcasts to this provider and
     * handleRequest logs the drink without opening the app; if not, it starts MainActivity with
     * the same request_code and request_index.
     */
    public final void bindClickIntent(Context context, RemoteViews remoteViews, SharedPreferences sharedPreferences, int viewId, int index) {
        if (sharedPreferences.getBoolean("sp_key_drink_direct", false)) {
            WidgetPrefKeys.PrefKeyProvider keyProvider = WidgetPrefKeys.Companion;
            // Extras play no part in PendingIntent matching, so a per-slot request code keeps the
            // four buttons on separate PendingIntents, and FLAG_UPDATE_CURRENT updates the extras
            // of one that already exists.
            int requestCode = keyProvider.requestCode(index);
            Intent intent = new Intent(context, MediumAppWidget2.class);
            intent.putExtra("request_code", keyProvider.requestCode(index));
            intent.putExtra("request_index", index);
            remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        WidgetPrefKeys.PrefKeyProvider keyProvider = WidgetPrefKeys.Companion;
        intent.putExtra("request_code", keyProvider.requestCode(index));
        intent.putExtra("request_index", index);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of its task gets the
        // intent via onNewIntent rather than a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, keyProvider.requestCode(index), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Tapping the widget root opens MainActivity at /home; request code 1102 also separates this
     * PendingIntent from the button and list-page ones aimed at MainActivity.
     */
    public final void bindHomeClick(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1102);
        intent.putExtra("request_page", "/home");
        remoteViews.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 1102, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Swaps the entire widget for the widget_list layout, where a root tap opens MainActivity at
     * /widgetListPage under request code 1000.
     */
    public final void showWidgetListPage(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1000);
        intent.putExtra("request_page", "/widgetListPage");
        remoteViews.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // Defaulting to false means every instance shows the list-page placeholder until this flag
        // is stored as true.
        if (sharedPreferences.getBoolean("sp_key_very", false)) {
            updateDrinkWidget(context, appWidgetManager, appWidgetId);
        } else {
            showWidgetListPage(context, appWidgetManager, appWidgetId);
        }
    }

    public final void updateDrinkWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // Slot 0 reads keys without a suffix, slots 1 to 3 add their number; absent values become
        // a 1600 ml goal, the default name, bottle_icon_1 and 100 ml.
        int goal = sp.getInt("sp_key_drink_goals", 1600);
        String name0 = sp.getString("sp_key_drink_name", "白水");
        String name1 = sp.getString("sp_key_drink_name1", "白水");
        String name2 = sp.getString("sp_key_drink_name2", "白水");
        String name3 = sp.getString("sp_key_drink_name3", "白水");
        String pic0 = sp.getString("sp_key_drink_pic", "bottle_icon_1");
        String pic1 = sp.getString("sp_key_drink_pic1", "bottle_icon_1");
        String pic2 = sp.getString("sp_key_drink_pic2", "bottle_icon_1");
        String pic3 = sp.getString("sp_key_drink_pic3", "bottle_icon_1");
        int volume0 = sp.getInt("sp_key_drink_volume", 100);
        int volume1 = sp.getInt("sp_key_drink_volume1", 100);
        int volume2 = sp.getInt("sp_key_drink_volume2", 100);
        int volume3 = sp.getInt("sp_key_drink_volume3", 100);
        // A missing date reads as 0, the epoch, which never counts as today, so the total displays
        // 0.
        long drinkDate = sp.getLong("sp_key_drink_date", 0L);
        Calendar drinkCalendar = Calendar.getInstance();
        drinkCalendar.setTime(new Date(drinkDate));
        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "getInstance(...)");
        Intrinsics.checkNotNull(drinkCalendar);
        // The stored total only counts when it was recorded today
        int total = DrinkRecords.INSTANCE.isSameDay(calendar, drinkCalendar) ? sp.getInt("sp_key_drink_total", 0) : 0;
        // Example: goal 1600 with total 400 gives remaining 1200 and 25%; total 1800 gives
        // remaining 0 and min(100, 113) = 100%. A zero goal gives 0% and avoids division by zero.
        int remaining = Math.max(0, goal - total);
        int percent = goal == 0 ? 0 : Math.min(100, MathKt.roundToInt((total * 100.0d) / goal));
        // Months from Calendar start at 0, so +1 is needed; 12 October shows as "10月12日".
        String date = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_app_widget2);
        remoteViews.setTextViewText(R.id.total_text, total + "ml");
        remoteViews.setTextViewText(R.id.drink_name0, String.valueOf(name0));
        remoteViews.setTextViewText(R.id.drink_name1, String.valueOf(name1));
        remoteViews.setTextViewText(R.id.drink_name2, String.valueOf(name2));
        remoteViews.setTextViewText(R.id.drink_name3, String.valueOf(name3));
        remoteViews.setTextViewText(R.id.drink_volume0, volume0 + "ml");
        remoteViews.setTextViewText(R.id.drink_volume1, volume1 + "ml");
        remoteViews.setTextViewText(R.id.drink_volume2, volume2 + "ml");
        remoteViews.setTextViewText(R.id.drink_volume3, volume3 + "ml");
        // getIdentifier maps the stored icon name to a mipmap id in the app package, or 0 if
        // nothing by that name exists.
        remoteViews.setImageViewResource(R.id.drink_icon0, context.getResources().getIdentifier(pic0, "mipmap", "com.melleza.app.aiwater"));
        remoteViews.setImageViewResource(R.id.drink_icon1, context.getResources().getIdentifier(pic1, "mipmap", "com.melleza.app.aiwater"));
        remoteViews.setImageViewResource(R.id.drink_icon2, context.getResources().getIdentifier(pic2, "mipmap", "com.melleza.app.aiwater"));
        remoteViews.setImageViewResource(R.id.drink_icon3, context.getResources().getIdentifier(pic3, "mipmap", "com.melleza.app.aiwater"));
        remoteViews.setTextViewText(R.id.remaining_text, "剩余" + remaining + "ml");
        remoteViews.setTextViewText(R.id.percent_text, percent + "%");
        // Since percent is capped at 100, the fill cannot extend beyond the track.
        remoteViews.setImageViewBitmap(R.id.progress_image, buildProgressBitmap(context, percent));
        remoteViews.setTextViewText(R.id.date_text, date);
        Intrinsics.checkNotNull(sp);
        // Each binding checks sp_key_drink_direct again, so switching the mode shows up on the
        // next redraw.
        bindClickIntent(context, remoteViews, sp, R.id.drink_button0, 0);
        bindClickIntent(context, remoteViews, sp, R.id.drink_button1, 1);
        bindClickIntent(context, remoteViews, sp, R.id.drink_button2, 2);
        bindClickIntent(context, remoteViews, sp, R.id.drink_button3, 3);
        bindHomeClick(context, remoteViews);
        // Sends the completed layout, overwriting whatever the instance displayed, including the
        // list placeholder.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "MediumAppWidget2#onReceive() intent:" + intent);
        // The superclass dispatches system widget broadcasts to callbacks such as onUpdate;
        // handleRequest still runs afterwards for every broadcast, so update broadcasts also
        // refresh all instances.
        super.onReceive(context, intent);
        handleRequest(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Kotlin's null checks fail immediately if any argument arrives null.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        String ids = Arrays.toString(appWidgetIds);
        Intrinsics.checkNotNullExpressionValue(ids, "toString(...)");
        Log.d("Widget", "MediumAppWidget2#onUpdate() appWidgetIds:" + ids);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
