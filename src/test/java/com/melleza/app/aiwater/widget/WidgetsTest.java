package com.melleza.app.aiwater.widget;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import res.WidgetIds;

public class WidgetsTest extends PlacedWidgets {

    private void assertOpens(int widgetId, int viewId, int requestCode, String page) {
        Intent intent = tap(widgetId, viewId);
        assertEquals(requestCode, intent.getIntExtra("request_code", 0));
        assertEquals(page, intent.getStringExtra("request_page"));
    }

    @Test
    public void simpleDrinkShowsTodaysTotal() {
        verifiedDrinks(800, 3).commit();
        int id = place(SmallAppWidget1.class);
        assertEquals("800", text(id, WidgetIds.drinkTotalText));
        assertOpens(id, WidgetIds.widgetRoot, 1001, "/home");
    }

    @Test
    public void detailedDrinkShowsTotalRemainingCountAndDate() {
        verifiedDrinks(800, 3).putInt("sp_key_drink_goals", 1000).commit();
        int id = place(SmallAppWidget2.class);
        assertEquals("800ml", text(id, WidgetIds.drinkTotalText));
        assertEquals("200ml", text(id, WidgetIds.remainingText));
        assertEquals("3", text(id, WidgetIds.drinkCountText));
        assertEquals(today(), text(id, WidgetIds.dateText));
        assertOpens(id, WidgetIds.widgetRoot, 1002, "/home");
    }

    @Test
    public void drinkCountShowsTodaysCount() {
        verifiedDrinks(800, 3).commit();
        assertEquals("3", text(place(SmallAppWidget3.class), WidgetIds.countText));
    }

    @Test
    public void drinkProgressShowsTotalPercentAndTwoLatestRecords() {
        verifiedDrinks(800, 3).putString("sp_key_drink_records", "[{\"name\":\"茶\",\"bottle\":\"bottle_icon_1\",\"volume\":300},"
                + "{\"name\":\"白水\",\"bottle\":\"bottle_icon_1\",\"volume\":400},{\"name\":\"咖啡\",\"bottle\":\"bottle_icon_1\",\"volume\":100}]").commit();
        int id = place(SmallAppWidget4.class);
        assertEquals("已喝800ml", text(id, WidgetIds.drankText));
        assertEquals("50%", text(id, WidgetIds.percentText));
        assertEquals("茶", text(id, WidgetIds.firstRecordName));
        assertEquals("300", text(id, WidgetIds.firstRecordVolume));
        assertEquals("白水", text(id, WidgetIds.secondRecordName));
        assertEquals("400", text(id, WidgetIds.secondRecordVolume));
        assertOpens(id, WidgetIds.rootView, 1004, "/home");
    }

    @Test
    public void weightShowsKilograms() {
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 65.5f).commit();
        int id = place(SmallAppWidget5.class);
        assertEquals("65.5 kg", text(id, WidgetIds.weightText));
        assertOpens(id, WidgetIds.widgetRoot, 1005, "/weightPage");
    }

    @Test
    public void weightGoalShowsProgressFromStartToGoal() {
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 70f)
                .putFloat("sp_key_weight_goal_start", 80f).putFloat("sp_key_weight_goal_end", 60f).commit();
        int id = place(SmallAppWidget6.class);
        assertEquals("70.0", text(id, WidgetIds.weightText));
        assertEquals("目标60.0kg", text(id, WidgetIds.drinkTotalText));
        assertEquals("50%", text(id, WidgetIds.percentText));
        assertOpens(id, WidgetIds.widgetRoot, 1006, "/weightPage");
    }

    private void assertMediumShows(Class<? extends AppWidgetProvider> provider, int homeCode) {
        verifiedDrinks(400, 2).putString("sp_key_drink_name1", "茶").putInt("sp_key_drink_volume1", 250).commit();
        int id = place(provider);
        assertEquals("400ml", text(id, WidgetIds.totalText));
        assertEquals("白水", text(id, WidgetIds.drinkName0));
        assertEquals("100ml", text(id, WidgetIds.drinkVolume0));
        assertEquals("茶", text(id, WidgetIds.drinkName1));
        assertEquals("250ml", text(id, WidgetIds.drinkVolume1));
        assertEquals("剩余1200ml", text(id, WidgetIds.remainingText));
        assertEquals("25%", text(id, WidgetIds.percentText));
        assertEquals(today(), text(id, WidgetIds.dateText));
        assertOpens(id, WidgetIds.root, homeCode, "/home");
    }

    @Test
    public void mediumDrink1ShowsPresetsAndProgress() {
        assertMediumShows(MediumAppWidget1.class, 1101);
    }

    @Test
    public void mediumDrink2ShowsPresetsAndProgress() {
        assertMediumShows(MediumAppWidget2.class, 1102);
    }

    @Test
    public void unverifiedWidgetsLinkToTheWidgetList() {
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(SmallAppWidget2.class, SmallAppWidget3.class,
                SmallAppWidget4.class, SmallAppWidget5.class, SmallAppWidget6.class, MediumAppWidget1.class, MediumAppWidget2.class);
        for (Class<? extends AppWidgetProvider> provider : providers) {
            int id = place(provider);
            assertEquals("组件列表", text(id, WidgetIds.root));
            assertOpens(id, WidgetIds.root, 1000, "/widgetListPage");
        }
    }

    @Test
    public void totalStoredYesterdayShowsZero() {
        verifiedDrinks(800, 3).putLong("sp_key_drink_date", System.currentTimeMillis() - 86_400_000L)
                .putString("sp_key_drink_records", "[{\"name\":\"茶\",\"bottle\":\"bottle_icon_1\",\"volume\":800}]").commit();
        int id = place(SmallAppWidget4.class);
        assertEquals("已喝0ml", text(id, WidgetIds.drankText));
        assertEquals(View.INVISIBLE, host.getViewFor(id).findViewById(WidgetIds.firstRecordLayout).getVisibility());
        assertEquals("0ml", text(place(SmallAppWidget2.class), WidgetIds.drinkTotalText));
    }

    @Test
    public void pastTheGoalPercentIsCappedAndRemainingIsZero() {
        verifiedDrinks(2000, 8).commit();
        int id = place(MediumAppWidget1.class);
        assertEquals("100%", text(id, WidgetIds.percentText));
        assertEquals("剩余0ml", text(id, WidgetIds.remainingText));
        assertEquals("0ml", text(place(SmallAppWidget2.class), WidgetIds.remainingText));
        assertEquals("100%", text(place(SmallAppWidget4.class), WidgetIds.percentText));
    }

    @Test
    public void weightGoalEqualToStartGivesFullProgress() {
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 70f).commit();
        assertEquals("100%", text(place(SmallAppWidget6.class), WidgetIds.percentText));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarFillFollowsPercent() {
        verifiedDrinks(800, 3).commit();
        ImageView image = host.getViewFor(place(MediumAppWidget1.class)).findViewById(WidgetIds.progressImage);
        Bitmap bar = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(90, bar.getWidth());
        assertEquals(0xFF2196F3, bar.getPixel(44, 2));
        assertEquals(0xFFE0E0E0, bar.getPixel(45, 2));
    }
}
