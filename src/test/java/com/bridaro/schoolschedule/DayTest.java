/*
 * Drives Wednesday's day screen the way a user reaches it: each test seeds three lessons in the
 * day-file format "number-!-name-!-room", opens the day by clicking the week's Wednesday image,
 * then acts through the add form, the list's context menu, back and up, or the interstitial.
 * Results are checked in two places: the file read back through FilesHandler and the ScheduleItem
 * rows of the list's adapter. The ad test reads private fields of DayActivity, InterstitialAd and
 * AdRequest by name, so renaming any of those fields breaks it.
 */
package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Jobs 4 to 10: a day's screen, its lesson form and its ads. */
public class DayTest extends AppTest {

    /**
     * Runs before every test, so each one starts from the same three lessons, numbered 1 to 3.
     */
    @Before
    public void threeLessonsOnWednesday() {
        files.saveFile("1-!-Math-!-12\n2-!-History-!-7\n3-!-Art-!-3", "wednesday");
    }

    /**
     * Goes through the week screen rather than starting DayActivity directly, so the day screen is
     * built from the intent the week sends for a Wednesday click.
     */
    private DayActivity openWednesday() {
        WeekActivity week = start(WeekActivity.class);
        week.findViewById(R.id.iv_wednesday).performClick();
        return follow(week, DayActivity.class);
    }

    private static ListAdapter lessons(DayActivity day) {
        return ((ListView) day.findViewById(R.id.lv_schedule)).getAdapter();
    }

    /** Long-presses a row of the day's list and picks an item of its context menu. */
    private static void contextMenu(DayActivity day, int row, int item) {
        ListView list = day.findViewById(R.id.lv_schedule);
        // Robolectric shows the context menu as an alert dialog, so the item is picked through
        // ShadowAlertDialog. The row is the list's child view at that position; the tests use item
        // 0 for change, 1 for empty and 2 for remove.
        list.showContextMenuForChild(list.getChildAt(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling lets any work the menu item queued on the main thread run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageOpensTheDayWithItsNameAndLessons() {
        // The title is the capitalised day name, and rows keep the file's order, so index 2 is
        // Art.
        DayActivity day = openWednesday();
        assertEquals("Wednesday", ((TextView) day.findViewById(R.id.my_toolbar_title)).getText().toString());
        assertEquals(3, lessons(day).getCount());
        assertEquals("Art", ((ScheduleItem) lessons(day).getItem(2)).getName());
    }

    @Test
    public void addButtonSavesTheNextLesson() {
        // clickAdd returns the day screen so it can be passed straight to follow, which checks
        // that AddActivity was started.
        AddActivity add = follow(clickAdd(openWednesday()), AddActivity.class);
        EditText name = add.findViewById(R.id.et_name);
        EditText room = add.findViewById(R.id.et_room);
        name.setText("Biology");
        // With a name but no room, the form shows toast_input and starts nothing, so both fields
        // must be filled.
        add.findViewById(R.id.fab_add).performClick();
        assertEquals(app.getString(R.string.toast_input), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());

        // The item_empty menu item fills the form with "Empty" and room "0", the same values the
        // day's "empty" context action saves.
        shadowOf(add).clickMenuItem(R.id.item_empty);
        assertEquals("Empty", name.getText().toString());
        assertEquals("0", room.getText().toString());

        name.setText("Biology");
        room.setText("21");
        add.findViewById(R.id.fab_add).performClick();
        // The new lesson is appended with number 4, one past the three existing lines.
        assertEquals("1-!-Math-!-12\n2-!-History-!-7\n3-!-Art-!-3\n4-!-Biology-!-21", files.readFile("wednesday"));
        DayActivity day = follow(add, DayActivity.class);
        // The file stores the bare number, while the list shows it with a trailing dot, as in
        // "4.".
        assertEquals("4.", ((ScheduleItem) lessons(day).getItem(3)).getNumber());
    }

    private static DayActivity clickAdd(DayActivity day) {
        day.findViewById(R.id.fab_add).performClick();
        return day;
    }

    @Test
    public void changeKeepsTheLessonNumber() {
        DayActivity day = openWednesday();
        // Change on row 1 opens AddActivity filled in with History's values.
        contextMenu(day, 1, 0);
        AddActivity add = follow(day, AddActivity.class);
        EditText name = add.findViewById(R.id.et_name);
        assertEquals("History", name.getText().toString());
        name.setText("Geography");
        ((EditText) add.findViewById(R.id.et_room)).setText("9");
        add.findViewById(R.id.fab_add).performClick();
        // Number 2 is kept, and name and room are replaced in place; no fourth line is appended.
        assertEquals("1-!-Math-!-12\n2-!-Geography-!-9\n3-!-Art-!-3", files.readFile("wednesday"));
    }

    @Test
    public void emptyMarksTheLessonEmpty() {
        DayActivity day = openWednesday();
        // Empty on row 2 rewrites Art's line as "Empty" with room "0", and the open list shows it
        // without the screen being reopened.
        contextMenu(day, 2, 1);
        assertEquals("1-!-Math-!-12\n2-!-History-!-7\n3-!-Empty-!-0", files.readFile("wednesday"));
        assertEquals("Empty", ((ScheduleItem) lessons(day).getItem(2)).getName());
    }

    @Test
    public void removeRenumbersAndTheLastLeavesAnEmptyDay() {
        DayActivity day = openWednesday();
        // Removing row 0 renumbers the remaining lines from 1, so History goes from 2 to 1.
        contextMenu(day, 0, 2);
        assertEquals("1-!-History-!-7\n2-!-Art-!-3", files.readFile("wednesday"));
        assertEquals("1.", ((ScheduleItem) lessons(day).getItem(0)).getNumber());
        // Two more removals leave no lessons: the file then reads back as "" and the list has no
        // rows.
        contextMenu(day, 0, 2);
        contextMenu(day, 0, 2);
        assertEquals("", files.readFile("wednesday"));
        assertEquals(0, lessons(day).getCount());
    }

    @Test
    public void backAndUpReturnToTheWeek() {
        DayActivity day = openWednesday();
        // Back finishes the day screen and starts WeekActivity explicitly, which follow checks; a
        // second, fresh day screen then does the same for the toolbar's up item.
        day.onBackPressed();
        assertTrue(day.isFinishing());
        follow(day, WeekActivity.class);

        day = openWednesday();
        shadowOf(day).clickMenuItem(android.R.id.home);
        assertTrue(day.isFinishing());
        follow(day, WeekActivity.class);
    }

    /**
     * type must be the class that declares the field, because getDeclaredField does not search
     * superclasses.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The request the day's interstitial was loaded with, or null when none was made. */
    private static Object adRequest(DayActivity day) throws Exception {
        // A null result covers both cases: no interstitial was created, or one was created but no
        // request was loaded into it.
        Object ad = field(day, DayActivity.class, "interstitial");
        return ad == null ? null : field(ad, InterstitialAd.class, "request");
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Bundle> extras(Object request) throws Exception {
        return (Map<Class<?>, Bundle>) field(request, AdRequest.class, "networkExtras");
    }

    @Test
    public void adsFollowTheConsent() throws Exception {
        // With no "consent" preference stored, no ad request is made.
        assertNull(adRequest(openWednesday()));

        prefs().edit().putString("consent", "personalized").commit();
        Object request = adRequest(openWednesday());
        assertNotNull(request);
        // "personalized" gives a request with no network extras.
        assertTrue(extras(request).isEmpty());

        prefs().edit().putString("consent", "non-personalized").commit();
        // "non-personalized" adds an extras bundle under AdMobAdapter with "npa" set to "1".
        assertEquals("1", extras(adRequest(openWednesday())).get(AdMobAdapter.class).getString("npa"));
    }
}
