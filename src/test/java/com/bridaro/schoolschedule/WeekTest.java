/*
 * Checks the week screen. Each day's ListView shows that day file's lessons, and each label shows
 * the day name plus its stored start time. The Saturday card follows "saturdayEnabled". Tapping a
 * label sets or clears the start time through an AlertDialog and then a TimePickerDialog. Two menu
 * items reset consent and open the privacy policy in a browser.
 */
package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3, 15 and 16: the week screen. */
public class WeekTest extends AppTest {

    private static String text(WeekActivity week, int id) {
        return ((TextView) week.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsEachDaysLessonsAndTime() {
        files.saveFile("1-!-Math-!-12\n2-!-History-!-7\n3-!-Art-!-3", "monday");
        files.saveFile("1-!-Chess-!-5", "saturday");
        prefs().edit().putString("mondayTime", "08:15").commit();

        WeekActivity week = start(WeekActivity.class);
        ListView monday = week.findViewById(R.id.lv_monday);
        ListAdapter lessons = monday.getAdapter();
        assertEquals(3, lessons.getCount());
        assertEquals("History", ((ScheduleItem) lessons.getItem(1)).getName());
        // A row built by the adapter shows the number with a dot ("3.") and the room on its own.
        View row = lessons.getView(2, null, monday);
        assertEquals("3.", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_room)).getText().toString());
        // WRAP_CONTENT is -2 and MATCH_PARENT is -1, so a positive height means a pixel height was
        // set on the list.
        assertTrue(monday.getLayoutParams().height > 0);
        // A day with no file gets no adapter at all, not an empty one.
        assertNull(((ListView) week.findViewById(R.id.lv_tuesday)).getAdapter());
        assertEquals("Monday 08:15", text(week, R.id.tv_monday));
        // An unset time on first load leaves a trailing space after the name, while clearing a
        // time later gives the bare name; the assertions pin both forms.
        assertEquals("Tuesday ", text(week, R.id.tv_tuesday));
        // With "saturdayEnabled" never stored, the Saturday card is hidden.
        assertEquals(View.GONE, week.findViewById(R.id.card_saturday).getVisibility());

        prefs().edit().putBoolean("saturdayEnabled", true).commit();
        // A new week screen is started to pick up the changed setting.
        week = start(WeekActivity.class);
        assertEquals(View.VISIBLE, week.findViewById(R.id.card_saturday).getVisibility());
        assertEquals(1, ((ListView) week.findViewById(R.id.lv_saturday)).getAdapter().getCount());
    }

    @Test
    public void aLessonWhoseRoomIsOnlySpacesStillShows() {
        // Saving trims the file, so the room field of the last line ends up empty.
        files.saveFile("1-!-Math-!- ", "monday");
        WeekActivity week = start(WeekActivity.class);
        // The lesson is kept with room "", not dropped, and the day screen counts it too.
        assertEquals("", ((ScheduleItem) ((ListView) week.findViewById(R.id.lv_monday)).getAdapter().getItem(0)).getRoom());
        week.findViewById(R.id.iv_monday).performClick();
        DayActivity day = follow(week, DayActivity.class);
        assertEquals(1, ((ListView) day.findViewById(R.id.lv_schedule)).getAdapter().getCount());
    }

    @Test
    public void labelTapSetsAndClearsTheStartTime() {
        WeekActivity week = start(WeekActivity.class);
        // The label tap first shows an AlertDialog: its positive button leads to the time picker,
        // and its negative button clears the time.
        week.findViewById(R.id.tv_thursday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets main-thread work from the click run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // updateTime(7, 5) is stored zero-padded as "07:05", and the label shows it after the day
        // name.
        assertEquals("07:05", prefs().getString("thursdayTime", ""));
        assertEquals("Thursday 07:05", text(week, R.id.tv_thursday));

        week.findViewById(R.id.tv_thursday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing stores "" rather than removing the key; the "x" default proves it.
        assertEquals("", prefs().getString("thursdayTime", "x"));
        assertEquals("Thursday", text(week, R.id.tv_thursday));
    }

    @Test
    public void consentItemAsksAgain() {
        prefs().edit().putString("consent", "personalized").commit();
        WeekActivity week = start(WeekActivity.class);
        shadowOf(week).clickMenuItem(R.id.item_consent);
        // The consent item resets consent to "none" and starts ConsentActivity, which stays open,
        // unlike a launch with consent stored.
        assertEquals("none", prefs().getString("consent", ""));
        ConsentActivity consent = follow(week, ConsentActivity.class);
        assertFalse(consent.isFinishing());
    }

    @Test
    public void policyItemOpensTheBrowserAndKeepsTheWeek() {
        WeekActivity week = start(WeekActivity.class);
        shadowOf(week).clickMenuItem(R.id.item_policy);
        // The policy item starts an ACTION_VIEW intent for the policy page and leaves the week
        // open.
        Intent view = shadowOf(week).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/Documents/privacy.html", view.getDataString());
        assertFalse(week.isFinishing());
    }
}
