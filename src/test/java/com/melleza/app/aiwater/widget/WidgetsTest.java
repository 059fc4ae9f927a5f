/*
 * Checks what each widget provider shows for seeded preferences, and which page and request code a
 * tap on its root asks for. Each test writes drink or weight values, places one provider and
 * compares texts by view id. The expected numbers for an unset goal fit 1600: 800 gives 50%, and
 * 400 leaves 1200.
 */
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

import com.melleza.app.aiwater.R;

public class WidgetsTest extends PlacedWidgets {

    private void assertOpens(int widgetId, int viewId, int requestCode, String page) {
        // Fails with a NullPointerException if the tap starts no activity, as happens in direct
        // mode.
        Intent intent = tap(widgetId, viewId);
        assertEquals(requestCode, intent.getIntExtra("request_code", 0));
        assertEquals(page, intent.getStringExtra("request_page"));
    }

    @Test
    public void simpleDrinkShowsTodaysTotal() {
        verifiedDrinks(800, 3).commit();
        int id = place(SmallAppWidget1.class);
        // This widget shows the bare number without a unit.
        assertEquals("800", text(id, R.id.drink_total_text));
        // The small widgets use 1001 to 1006 in order and the medium ones 1101 and 1102. All open
        // "/home" except the weight widgets, which open "/weightPage".
        assertOpens(id, R.id.root, 1001, "/home");
    }

    @Test
    public void detailedDrinkShowsTotalRemainingCountAndDate() {
        verifiedDrinks(800, 3).putInt("sp_key_drink_goals", 1000).commit();
        int id = place(SmallAppWidget2.class);
        assertEquals("800ml", text(id, R.id.drink_total_text));
        // 1000 − 800 = 200.
        assertEquals("200ml", text(id, R.id.remaining_text));
        assertEquals("3", text(id, R.id.drink_count_text));
        assertEquals(today(), text(id, R.id.date_text));
        assertOpens(id, R.id.root, 1002, "/home");
    }

    @Test
    public void drinkCountShowsTodaysCount() {
        verifiedDrinks(800, 3).commit();
        assertEquals("3", text(place(SmallAppWidget3.class), R.id.count_text));
    }

    @Test
    public void drinkProgressShowsTotalPercentAndTwoLatestRecords() {
        // Three records are stored newest first, and the widget shows only the first two.
        verifiedDrinks(800, 3).putString("sp_key_drink_records", "[{\"name\":\"茶\",\"bottle\":\"bottle_icon_1\",\"volume\":300},"
                + "{\"name\":\"白水\",\"bottle\":\"bottle_icon_1\",\"volume\":400},{\"name\":\"咖啡\",\"bottle\":\"bottle_icon_1\",\"volume\":100}]").commit();
        int id = place(SmallAppWidget4.class);
        assertEquals("已喝800ml", text(id, R.id.drank_text));
        assertEquals("50%", text(id, R.id.percent_text));
        assertEquals("茶", text(id, R.id.first_record_name));
        assertEquals("300", text(id, R.id.first_record_volume));
        assertEquals("白水", text(id, R.id.second_record_name));
        assertEquals("400", text(id, R.id.second_record_volume));
        assertOpens(id, R.id.root, 1004, "/home");
    }

    @Test
    public void weightShowsKilograms() {
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 65.5f).commit();
        int id = place(SmallAppWidget5.class);
        // Kilograms are shown with a space before the unit here, while the goal widget shows one
        // decimal and no unit.
        assertEquals("65.5 kg", text(id, R.id.weight_text));
        assertOpens(id, R.id.root, 1005, "/weightPage");
    }

    @Test
    public void weightGoalShowsProgressFromStartToGoal() {
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 70f)
                .putFloat("sp_key_weight_goal_start", 80f).putFloat("sp_key_weight_goal_end", 60f).commit();
        int id = place(SmallAppWidget6.class);
        assertEquals("70.0", text(id, R.id.weight_text));
        assertEquals("目标60.0kg", text(id, R.id.drink_total_text));
        // Going from 80 toward 60, 10 of the 20 kg are gone at 70, so 50%.
        assertEquals("50%", text(id, R.id.percent_text));
        assertOpens(id, R.id.root, 1006, "/weightPage");
    }

    private void assertMediumShows(Class<? extends AppWidgetProvider> provider, int homeCode) {
        // Slot 0 is left unseeded and shows its "白水" 100 ml default, while slot 1 shows the seeded
        // name and volume.
        verifiedDrinks(400, 2).putString("sp_key_drink_name1", "茶").putInt("sp_key_drink_volume1", 250).commit();
        int id = place(provider);
        assertEquals("400ml", text(id, R.id.total_text));
        assertEquals("白水", text(id, R.id.drink_name0));
        assertEquals("100ml", text(id, R.id.drink_volume0));
        assertEquals("茶", text(id, R.id.drink_name1));
        assertEquals("250ml", text(id, R.id.drink_volume1));
        // 1600 − 400 = 1200, and 400 of 1600 is 25%.
        assertEquals("剩余1200ml", text(id, R.id.remaining_text));
        assertEquals("25%", text(id, R.id.percent_text));
        assertEquals(today(), text(id, R.id.date_text));
        assertOpens(id, R.id.root, homeCode, "/home");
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
        // Without sp_key_very, every one of these shows a single text on its root and opens the
        // widget list with code 1000.
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(SmallAppWidget2.class, SmallAppWidget3.class,
                SmallAppWidget4.class, SmallAppWidget5.class, SmallAppWidget6.class, MediumAppWidget1.class, MediumAppWidget2.class);
        for (Class<? extends AppWidgetProvider> provider : providers) {
            int id = place(provider);
            assertEquals("组件列表", text(id, R.id.root));
            assertOpens(id, R.id.root, 1000, "/widgetListPage");
        }
    }

    @Test
    public void totalStoredYesterdayShowsZero() {
        // The total's date is a day back, so both widgets treat the total as stale.
        verifiedDrinks(800, 3).putLong("sp_key_drink_date", System.currentTimeMillis() - 86_400_000L)
                .putString("sp_key_drink_records", "[{\"name\":\"茶\",\"bottle\":\"bottle_icon_1\",\"volume\":800}]").commit();
        int id = place(SmallAppWidget4.class);
        assertEquals("已喝0ml", text(id, R.id.drank_text));
        // INVISIBLE rather than GONE, so the empty row keeps its space.
        assertEquals(View.INVISIBLE, host.getViewFor(id).findViewById(R.id.first_record_layout).getVisibility());
        assertEquals("0ml", text(place(SmallAppWidget2.class), R.id.drink_total_text));
    }

    @Test
    public void pastTheGoalPercentIsCappedAndRemainingIsZero() {
        // 2000 is past the 1600 goal, so the percent is capped at 100 and the remaining amount
        // shows 0, not a negative number.
        verifiedDrinks(2000, 8).commit();
        int id = place(MediumAppWidget1.class);
        assertEquals("100%", text(id, R.id.percent_text));
        assertEquals("剩余0ml", text(id, R.id.remaining_text));
        assertEquals("0ml", text(place(SmallAppWidget2.class), R.id.remaining_text));
        assertEquals("100%", text(place(SmallAppWidget4.class), R.id.percent_text));
    }

    @Test
    public void weightGoalEqualToStartGivesFullProgress() {
        // Only the current weight is stored, which leaves start and goal unset.
        prefs().edit().putBoolean("sp_key_very", true).putFloat("sp_key_weight", 70f).commit();
        assertEquals("100%", text(place(SmallAppWidget6.class), R.id.percent_text));
    }

    /**
     * NATIVE mode makes the bar bitmap hold real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarFillFollowsPercent() {
        verifiedDrinks(800, 3).commit();
        ImageView image = host.getViewFor(place(MediumAppWidget1.class)).findViewById(R.id.progress_image);
        Bitmap bar = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(90, bar.getWidth());
        // 800 of 1600 fills half of the 90-pixel bar, which is 45 pixels: x 0 to 44 have the fill
        // color and x 45 has the track color.
        assertEquals(0xFF2196F3, bar.getPixel(44, 2));
        assertEquals(0xFFE0E0E0, bar.getPixel(45, 2));
    }
}
