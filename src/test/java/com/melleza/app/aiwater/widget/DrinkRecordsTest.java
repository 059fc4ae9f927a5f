/*
 * Covers recording from widget taps. In direct mode the provider records at once and starts no
 * activity; otherwise the tap only builds the intent for MainActivity. Each test seeds
 * preferences, places widgets and taps, then reads back the total, count, record list, selection
 * and redrawn texts.
 */
package com.melleza.app.aiwater.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.melleza.app.aiwater.R;

public class DrinkRecordsTest extends PlacedWidgets {

    private JSONObject latestRecord() throws Exception {
        // Records are stored newest first, so index 0 is the drink just tapped.
        return new JSONArray(prefs().getString("sp_key_drink_records", "[]")).getJSONObject(0);
    }

    @Test
    public void directTapOnMediumPresetRecordsItAndRedrawsEveryWidget() throws Exception {
        // Today starts at 200 over one drink, with a goal of 1000 and slot 1 set to 250.
        verifiedDrinks(200, 1).putBoolean("sp_key_drink_direct", true).putInt("sp_key_drink_goals", 1000)
                .putString("sp_key_drink_name1", "茶").putInt("sp_key_drink_volume1", 250).commit();
        int medium = place(MediumAppWidget1.class);
        int progress = place(SmallAppWidget4.class);
        // Direct mode starts no activity, so tap returns null.
        assertNull(tap(medium, R.id.drink_button1));
        assertEquals(2, prefs().getInt("sp_key_drink_count", 0));
        // The selection key here is "sp_key_drink_selection", and slot 1 was the one tapped.
        assertEquals(1, prefs().getInt("sp_key_drink_selection", 0));
        JSONObject record = latestRecord();
        assertEquals("茶", record.getString("name"));
        assertEquals("bottle_icon_1", record.getString("bottle"));
        assertEquals(250, record.getInt("volume"));
        // 200 + 250 = 450; 1000 − 450 leaves 550, and 450 of 1000 is 45%.
        assertEquals("450ml", text(medium, R.id.total_text));
        assertEquals("剩余550ml", text(medium, R.id.remaining_text));
        assertEquals("45%", text(medium, R.id.percent_text));
        // This widget was never tapped, yet it shows the new record and total, because every
        // provider gets the redraw broadcast.
        assertEquals("茶", text(progress, R.id.first_record_name));
        assertEquals("已喝450ml", text(progress, R.id.drank_text));
    }

    @Test
    public void directTapOnDrinkCountRecordsPresetZero() throws Exception {
        prefs().edit().putBoolean("sp_key_very", true).putBoolean("sp_key_drink_direct", true).commit();
        int id = place(SmallAppWidget3.class);
        tap(id, R.id.root);
        // With no presets stored under "DrinkWidgetSmall3", the first tap records a 100 ml drink.
        assertEquals(100, prefs().getInt("sp_key_drink_total", 0));
        assertEquals("1", text(id, R.id.count_text));
        // A preset list stored under the widget's own key makes preset 0 that list's first entry,
        // so the next tap adds 150: 100 + 150 = 250, count 2.
        prefs().edit().putString("DrinkWidgetSmall3", "[{\"name\":\"咖啡\",\"bottle\":\"bottle_icon_1\",\"volume\":150}]").commit();
        tap(id, R.id.root);
        assertEquals("咖啡", latestRecord().getString("name"));
        assertEquals(250, prefs().getInt("sp_key_drink_total", 0));
        assertEquals("2", text(id, R.id.count_text));
        assertEquals(0, prefs().getInt("DrinkWidgetSmall3_selection", -1));
    }

    @Test
    public void recordAfterYesterdayStartsTheDayAfresh() throws Exception {
        verifiedDrinks(900, 5).putBoolean("sp_key_drink_direct", true)
                .putLong("sp_key_drink_date", System.currentTimeMillis() - 86_400_000L)
                .putString("sp_key_drink_records", "[{\"name\":\"茶\",\"bottle\":\"bottle_icon_1\",\"volume\":900}]").commit();
        // The stored date is a day back, so slot 0's 100 starts a fresh day: total 100, count 1,
        // and yesterday's record is dropped.
        tap(place(MediumAppWidget2.class), R.id.drink_button0);
        assertEquals(100, prefs().getInt("sp_key_drink_total", 0));
        assertEquals(1, prefs().getInt("sp_key_drink_count", 0));
        assertEquals(1, new JSONArray(prefs().getString("sp_key_drink_records", "[]")).length());
    }

    @Test
    public void tapOutsideDirectModeOpensTheAppAndRecordsNothing() {
        prefs().edit().putBoolean("sp_key_very", true).commit();
        Intent intent = tap(place(MediumAppWidget1.class), R.id.drink_button2);
        // Slot 2's code is 30 + 2, and its index is passed alongside.
        assertEquals(32, intent.getIntExtra("request_code", 0));
        assertEquals(2, intent.getIntExtra("request_index", -1));
        intent = tap(place(SmallAppWidget3.class), R.id.root);
        assertEquals(SmallAppWidget3.ACTION_DRINK, intent.getIntExtra("request_code", 0));
        assertEquals(0, intent.getIntExtra("request_index", -1));
        assertEquals("DrinkWidgetSmall3", intent.getStringExtra("request_widget"));
        // Neither tap wrote a total, so nothing was recorded.
        assertFalse(prefs().contains("sp_key_drink_total"));
    }
}
