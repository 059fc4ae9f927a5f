/*
 * Starts MainActivity with the intent that a real widget tap produced, and checks through the
 * stored total and the redrawn widget that the drink was recorded exactly once.
 */
package com.melleza.app.aiwater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.melleza.app.aiwater.widget.MediumAppWidget1;
import com.melleza.app.aiwater.widget.PlacedWidgets;
import com.melleza.app.aiwater.widget.SmallAppWidget5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class MainActivityTest extends PlacedWidgets {

    @Test
    public void presetTapOutsideDirectModeIsRecordedOnceTheAppOpens() {
        // sp_key_very makes the widget show its presets, and without sp_key_drink_direct the tap
        // opens the app instead of recording.
        prefs().edit().putBoolean("sp_key_very", true).putInt("sp_key_drink_volume3", 330).commit();
        int id = place(MediumAppWidget1.class);
        Intent intent = tap(id, R.id.drink_button3);
        // recreate passes saved state to the second onCreate, so only the first forwards the
        // drink: the total stays 330, not 660.
        Robolectric.buildActivity(MainActivity.class, intent).create().recreate();
        // Runs the broadcast the activity sent, so the provider records before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(330, prefs().getInt("sp_key_drink_total", 0));
        assertEquals("330ml", text(id, R.id.total_text));
        // Reopened from recents, the activity gets the same intent again and records nothing more.
        Robolectric.buildActivity(MainActivity.class, intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).create();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(330, prefs().getInt("sp_key_drink_total", 0));
    }

    @Test
    public void weightTapOpensTheWeightPage() {
        prefs().edit().putBoolean("sp_key_very", true).commit();
        Intent intent = tap(place(SmallAppWidget5.class), R.id.root);
        // The activity's title is the request_page it was given.
        assertEquals("/weightPage", Robolectric.buildActivity(MainActivity.class, intent).create().get().getTitle());
    }
}
