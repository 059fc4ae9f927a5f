/*
 * Shows progress from a starting weight toward a goal weight as text and a bar drawn into a
 * Bitmap. The bar comes from an off-screen FrameLayout holding track and fill ImageViews, which
 * renderViewToBitmap draws onto a canvas. When the sp_key_very flag in widget_communicate is not
 * set, a list face that opens /widgetListPage is shown instead. onUpdate redraws the ids it is
 * given. onReceive lets the framework dispatch and then redraws every instance regardless of
 * request code.
 */
package com.melleza.app.aiwater.widget;

import kotlin.math.MathKt;

import kotlin.ranges.RangesKt;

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

/**
 * 小组件 - 体重 - 目标
 */
public final class SmallAppWidget6 extends AppWidgetProvider {

    /**
     * 将 View 渲染为 Bitmap
     */
    public final Bitmap renderViewToBitmap(View view) {
        // Uses the view's current width and height, so the view must already have been laid out. A
        // zero size would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas by the scroll offset so the scrolled content lands at the bitmap
        // origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 生成进度条 Bitmap
     *
     * @param context  上下文
     * @param progress 进度（0-100）
     * @return Bitmap
     */
    public final Bitmap createProgressBitmap(Context context, int progress) {

        int width = 200; // 进度条总宽度
        int height = 14; // 进度条高度
        // Each progress point is 2 px of the 200 px bar. For example, 50 gives 100.0, and 0 gives
        // an empty fill.
        double progressWidth = progress * 200.0 / 100; // 进度宽度

        // 创建容器 View
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Raw sizes passed as measure specs are read as unspecified mode with that size. The
        // layout() call after it is what fixes the 200x14 bounds the bitmap takes.
        layout.measure(width, height);
        layout.layout(0, 0, width, height);

        // 进度背景
        ImageView progressBackground = new ImageView(context);
        progressBackground.setBackgroundResource(R.drawable.progress_track);
        progressBackground.measure(width, height);
        progressBackground.layout(0, 0, width, height);

        // 进度
        ImageView progressView = new ImageView(context);
        progressView.setBackgroundResource(R.drawable.progress_fill);
        progressView.measure(MathKt.roundToInt(progressWidth), height);
        // The container is never attached to a window, so no layout pass runs after addView. Each
        // child keeps the bounds set by its own layout() call.
        progressView.layout(0, 0, MathKt.roundToInt(progressWidth), height);

        FrameLayout.LayoutParams vLayoutParams = new FrameLayout.LayoutParams(MathKt.roundToInt(progressWidth), height);

        // The track is added before the fill, so the fill draws over it. The bitmap stays 200x14
        // even at 0 progress, because it takes the container's size.
        layout.addView(progressBackground);
        layout.addView(progressView, vLayoutParams);

        // 渲染为 Bitmap
        return renderViewToBitmap(layout);
    }

    public final void updateWidgets(Context context, Intent intent) {
        Bundle bundle;
        // Request codes 1 and 6 only add a log line. No branch returns, so the refresh below runs
        // for every intent.
        if (intent == null || (bundle = intent.getExtras()) == null || bundle.getInt("request_code") != 1) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.getInt("request_code") == 6) {
                    Log.d("Widget", "SmallAppWidget6#onReceive() update widget");
                }
            }
        } else {
            Log.d("Widget", "SmallAppWidget6#onReceive() update widget");
        }

        // 不论请求码如何都刷新全部小组件
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, SmallAppWidget6.class.getName());
        // Gets every placed instance of this provider for the refresh.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            updateWeightWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void setWeightClickIntent(Context context, RemoteViews rv) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request_code", 1006);
        intent.putExtra("request_page", "/weightPage");
        // Request code 1006 separates this tap target from the other widgets' MainActivity
        // PendingIntents.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 1006, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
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
        // Same request code 1000 and equal intent as the other list faces, so they share one
        // PendingIntent.
        rv.setOnClickPendingIntent(R.id.root, pendingIntentMain);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    public final void updateWeightWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        // An unset flag reads as false and selects the list face.
        boolean isVery = sp.getBoolean("sp_key_very", false);
        if (isVery) {
            updateWeightGoal(context, appWidgetManager, appWidgetId);
        } else {
            updateListWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public final void updateWeightGoal(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_communicate", Context.MODE_PRIVATE);
        float weight = sp.getFloat("sp_key_weight", 0);
        // Start and goal both default to 60 when unset.
        float weightGoal = sp.getFloat("sp_key_weight_goal_end", 60);
        float weightStart = sp.getFloat("sp_key_weight_goal_start", 60);
        // The share of the distance from start to goal that has been covered, truncated toward
        // zero. For example, start 70, goal 60 and weight 65 give -5/-10 = 0.5, so 50. Weight 72
        // gives -20. When start equals goal, float division by zero gives NaN or an infinity: a
        // weight equal to both casts to 0, a higher one casts to Integer.MAX_VALUE and a lower one
        // to Integer.MIN_VALUE.
        int progress = (int) (((weight - weightStart) / (weightGoal - weightStart)) * 100);
        // Clamps to 0..100, so moving past the goal shows 100 and moving the wrong way shows 0. In
        // the equal start and goal case this gives 0, 100 and 0 in that order.
        progress = RangesKt.coerceIn(progress, 0, 100);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_weight_goal);
        // Shown without a unit; the unit appears only in the goal label.
        rv.setTextViewText(R.id.weight_text, String.valueOf(weight));
        // For a goal of 60 this reads 目标60.0kg.
        rv.setTextViewText(R.id.drink_total_text, "目标" + weightGoal + "kg");
        rv.setTextViewText(R.id.percent_text, progress + "%");

        // 生成进度条 Bitmap
        Bitmap progressBitmap = createProgressBitmap(context, progress);
        // The bar is passed as a bitmap rather than as views, because the RemoteViews built here
        // set only text, an image and a click target.
        rv.setImageViewBitmap(R.id.progress_image, progressBitmap);

        setWeightClickIntent(context, rv);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Widget", "SmallAppWidget6#onReceive() intent:" + intent);
        super.onReceive(context, intent);
        updateWidgets(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "SmallAppWidget6#onUpdate() appWidgetIds:" + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateWeightWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
