/*
 * Gives each test the application, its widget host and helpers built on them: seeding the shared
 * preferences, placing a provider, tapping a view and reading a text. place inflates
 * R.layout.widget_list for the provider through Robolectric's host. tap drains the main looper, so
 * the broadcasts a click sends, and the redraws they cause, finish before the test reads anything.
 */
package com.melleza.app.aiwater.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import com.melleza.app.aiwater.R;

/**
 * Places widgets the way a launcher does, with Robolectric as the host, and reads their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlacedWidgets {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a fresh instance for each test, so every test takes these from the environment
     * Robolectric sets up for it.
     */
    protected final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /** The "widget_communicate" preferences, as the app writes them. */
    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("widget_communicate", 0);
    }

    /** The app's verified state and a drink total, count and date of today. */
    protected SharedPreferences.Editor verifiedDrinks(int total, int count) {
        // The editor is returned uncommitted so callers can add more values before commit.
        // Stamping the current time makes the total count as today's.
        return prefs().edit().putBoolean("sp_key_very", true).putInt("sp_key_drink_total", total)
                .putInt("sp_key_drink_count", count).putLong("sp_key_drink_date", System.currentTimeMillis());
    }

    protected int place(Class<? extends AppWidgetProvider> provider) {
        return host.createWidget(provider, R.layout.widget_list);
    }

    protected String text(int widgetId, int viewId) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Taps a view of the widget and returns the activity the tap started, if any. */
    protected Intent tap(int widgetId, int viewId) {
        host.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started activity off the queue, or null when the tap started none.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String today() {
        Calendar now = Calendar.getInstance();
        // MONTH counts from 0, hence the + 1.
        return (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
    }
}
