/*
 * Checks three screens reached from the week's menu. The settings switch writes "saturdayEnabled",
 * and the week hides the Saturday card when that is false. Info's clean button empties the day
 * files and start times. Back and up from five screens each start that screen's parent.
 */
package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 14 and 17: settings, info, and back and up from the menu's screens. */
public class ScreensTest extends AppTest {

    @Test
    public void saturdaySwitchStartsFromTheStoredValueAndTheWeekFollows() {
        // Storing true first shows that the switch starts from the stored value, not from a
        // default.
        prefs().edit().putBoolean("saturdayEnabled", true).commit();
        SettingsActivity settings = start(SettingsActivity.class);
        SwitchCompat saturday = settings.findViewById(R.id.sw_saturday);
        assertTrue(saturday.isChecked());

        saturday.performClick();
        assertFalse(saturday.isChecked());
        // The default passed here is true, so reading false proves the click wrote the preference.
        assertFalse(prefs().getBoolean("saturdayEnabled", true));
        settings.onBackPressed();
        WeekActivity week = follow(settings, WeekActivity.class);
        assertEquals(View.GONE, week.findViewById(R.id.card_saturday).getVisibility());
    }

    @Test
    public void cleanEmptiesEveryDayAndTime() {
        files.saveFile("1-!-Math-!-12", "monday");
        files.saveFile("1-!-Chess-!-5", "saturday");
        // A start time is stored as well, to show that cleaning also resets the "…Time"
        // preferences to "". The "x" default proves the key still exists and holds "".
        prefs().edit().putString("fridayTime", "09:00").commit();
        InfoActivity info = start(InfoActivity.class);
        info.findViewById(R.id.b_clean).performClick();
        assertEquals("", files.readFile("monday"));
        assertEquals("", files.readFile("saturday"));
        assertEquals("", prefs().getString("fridayTime", "x"));
        assertEquals(app.getString(R.string.toast_clean), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpLeadHome() {
        for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, ImportActivity.class,
                ShareActivity.class, InfoActivity.class, AddActivity.class}) {
            // AddActivity returns to DayActivity, and every other screen returns to WeekActivity.
            // Each screen is started again for the up check, because back has already finished the
            // first instance.
            Class<? extends Activity> home = screen == AddActivity.class ? DayActivity.class : WeekActivity.class;
            Activity activity = start(screen);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            follow(activity, home);

            activity = start(screen);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
            follow(activity, home);
        }
    }
}
