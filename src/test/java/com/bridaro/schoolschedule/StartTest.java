/*
 * Finds the launcher activity through the package manager instead of naming it, then checks the
 * consent flow. Yes stores "personalized" and No stores "non-personalized" under "consent". Either
 * answer finishes the consent screen and goes through SplashActivity to the week. With consent
 * stored, a later launch finishes at once and goes to SplashActivity.
 */
package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 1: the launcher asks for ad consent once, then hands on to the week. */
public class StartTest extends AppTest {

    private Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity must be declared; adding or dropping one in the manifest
        // fails every test here.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Built with the MAIN launcher intent, so the activity receives the same intent as a real
        // launch.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void yesIsStoredAndTheNextStartSkipsTheQuestion() throws Exception {
        Activity consent = launch();
        TextView text = consent.findViewById(R.id.textView);
        System.out.println("Consent screen: " + text.getText());
        // The policy link must be a URLSpan in the consent text; a URL shown only as plain text
        // would leave the array empty and make links[0] throw.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://privacy.example/Documents/privacy.html", links[0].getURL());

        consent.findViewById(R.id.b_yes).performClick();
        assertEquals("personalized", prefs().getString("consent", ""));
        assertTrue(consent.isFinishing());
        WeekActivity week = follow(follow(consent, SplashActivity.class), WeekActivity.class);
        System.out.println("Week screen: " + ((TextView) week.findViewById(R.id.my_toolbar_title)).getText());

        // Launches again with the "personalized" value the Yes click stored.
        Activity again = launch();
        assertTrue(again.isFinishing());
        follow(again, SplashActivity.class);
    }

    @Test
    public void noIsStoredAsNonPersonalized() throws Exception {
        Activity consent = launch();
        consent.findViewById(R.id.b_no).performClick();
        assertEquals("non-personalized", prefs().getString("consent", ""));
        follow(follow(consent, SplashActivity.class), WeekActivity.class);
    }
}
