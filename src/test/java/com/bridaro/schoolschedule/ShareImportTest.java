/*
 * Runs share and import against a ScheduleServer on a free local port, which the app reaches
 * because the HTTPS proxy system properties point at it. Share uploads the day files and start
 * times and shows a code. Import fetches that code, replaces the local days and times, then
 * returns to the week. Background work is awaited with waitFor, keyed on a button becoming enabled
 * again, the copy button becoming visible, or the import screen finishing. The keystore path and
 * password come from the standIn.keystore and standIn.password system properties, which the test
 * run must set.
 */
package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import scheduleserver.ScheduleServer;

/** Jobs 12 and 13: a week shared through the schedule server stand-in imports by its code. */
public class ShareImportTest extends AppTest {

    /**
     * Temporary folder the server stores uploads in and serves downloads from; tests can also
     * write files into it directly.
     */
    private File folder;
    private ScheduleServer server;

    @Before
    public void startTheStandIn() throws Exception {
        folder = Files.createTempDirectory("schedules").toFile();
        serve(folder);
    }

    /** Starts the stand-in on a free port, storing in into, and points the app at it. */
    private void serve(File into) throws Exception {
        // Port 0 lets the server pick a free port; getPort then gives the real one for the proxy
        // settings.
        server = new ScheduleServer(0, into, new File(System.getProperty("standIn.keystore")),
                System.getProperty("standIn.password"));
        pointAt(server.getPort());
    }

    @After
    public void stopTheStandIn() throws Exception {
        server.close();
    }

    private static void pointAt(int port) {
        // System properties are JVM-wide, so HTTPS connections that use the default proxy settings
        // go to this host and port until changed. pointAt is also used to aim at a port where
        // nothing listens.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ShareActivity share() throws InterruptedException {
        ShareActivity share = start(ShareActivity.class);
        View button = share.findViewById(R.id.b_share);
        button.performClick();
        // Relies on the share screen disabling the button while an upload runs and enabling it
        // when the result shows; if the button stays enabled, waitFor returns at once.
        waitFor(button::isEnabled);
        return share;
    }

    @Test
    public void sharedWeekImportsByItsCode() throws Exception {
        files.saveFile("1-!-Math-!-12\n2-!-History-!-7", "monday");
        files.saveFile("1-!-Chess-!-5", "saturday");
        prefs().edit().putString("mondayTime", "08:15").commit();
        ShareActivity share = start(ShareActivity.class);
        share.findViewById(R.id.b_share).performClick();
        // Waits on the copy button instead, which becomes visible only once a code is shown; the
        // error test checks that it stays gone.
        waitFor(() -> share.findViewById(R.id.b_copy).getVisibility() == View.VISIBLE);
        String code = text(share.getWindow().getDecorView(), R.id.tv_code);
        // The code is T, fourteen digits, R and one or more digits, and the upload is stored in
        // folder as the code plus ".txt".
        assertTrue(code, code.matches("T\\d{14}R\\d+"));
        // The upload has six day blocks in order, Monday to Saturday, with "empty" for a day with
        // no lessons and a blank line between blocks. After another blank line come six start
        // times, one per line, with "empty" for unset ones. Here that gives Monday's two lines,
        // four empty days and Chess, then 08:15 and five empties.
        assertEquals("1-!-Math-!-12\n2-!-History-!-7\n\nempty\n\nempty\n\nempty\n\nempty\n\n1-!-Chess-!-5"
                        + "\n\n08:15\nempty\nempty\nempty\nempty\nempty",
                new String(Files.readAllBytes(new File(folder, code + ".txt").toPath()), "UTF-8"));
        share.findViewById(R.id.b_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // These local changes come after the share, and the import must overwrite them. Tuesday's
        // lesson and time become "", and Monday again shows its two lessons and 08:15.
        files.saveFile("1-!-Art-!-3", "tuesday");
        prefs().edit().putString("mondayTime", "").putString("tuesdayTime", "10:00").commit();
        ImportActivity importing = start(ImportActivity.class);
        ((EditText) importing.findViewById(R.id.et_link)).setText(code);
        importing.findViewById(R.id.fab_add).performClick();
        // On success the import screen finishes, so waiting for isFinishing waits for the download
        // and the writes.
        waitFor(importing::isFinishing);
        assertEquals("", files.readFile("tuesday"));
        assertEquals("", prefs().getString("tuesdayTime", "x"));
        WeekActivity week = follow(importing, WeekActivity.class);
        assertEquals(2, ((ListView) week.findViewById(R.id.lv_monday)).getAdapter().getCount());
        assertEquals("Monday 08:15", text(week.getWindow().getDecorView(), R.id.tv_monday));
    }

    @Test
    public void shareErrorsLetTheUserTryAgain() throws Exception {
        ShareActivity empty = start(ShareActivity.class);
        empty.findViewById(R.id.b_share).performClick();
        // With no lessons and no start times saved, share shows toast_empty.
        assertEquals(app.getString(R.string.toast_empty), ShadowToast.getTextOfLatestToast());

        // A single start time is enough content for share to go on to the upload.
        prefs().edit().putString("fridayTime", "09:00").commit();
        // A folder the stand-in cannot write to makes it refuse the upload with 0.
        server.close();
        // An empty regular file passed as the folder: mkdirs cannot make it a directory, and
        // writing an upload under it throws, so store answers 0.
        File notAFolder = new File(folder, "file");
        Files.write(notAFolder.toPath(), new byte[0]);
        serve(notAFolder);
        ShareActivity refused = share();
        assertEquals(app.getString(R.string.text_error), text(refused.getWindow().getDecorView(), R.id.tv_info));

        int closedPort;
        // The socket is closed again straight away, which leaves a port with nothing listening, so
        // the proxy connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt(closedPort);
        ShareActivity unreachable = share();
        assertEquals(app.getString(R.string.text_error), text(unreachable.getWindow().getDecorView(), R.id.tv_info));
        // After an error, no code exists, so the copy button stays hidden.
        assertEquals(View.GONE, unreachable.findViewById(R.id.b_copy).getVisibility());
    }

    @Test
    public void importErrorsShowTheirText() throws Exception {
        ImportActivity importing = start(ImportActivity.class);
        // An empty code field gives toast_import.
        importing.findViewById(R.id.fab_add).performClick();
        assertEquals(app.getString(R.string.toast_import), ShadowToast.getTextOfLatestToast());

        ((EditText) importing.findViewById(R.id.et_link)).setText("T20260101000000R1");
        // The server has no file for this code, so it answers 404, and the import screen shows
        // toast_code in tv_info.
        View button = importing.findViewById(R.id.fab_add);
        button.performClick();
        waitFor(button::isEnabled);
        assertEquals(app.getString(R.string.toast_code), text(importing.getWindow().getDecorView(), R.id.tv_info));

        // A page that is not a week, served with status 200, is an unknown code too.
        Files.write(new File(folder, "T20260101000000R2.txt").toPath(), "<p>Not here</p>\n".getBytes("UTF-8"));
        ((EditText) importing.findViewById(R.id.et_link)).setText("T20260101000000R2");
        // The server answers 200 here, yet the body has no week in it, and the message is still
        // toast_code.
        button.performClick();
        waitFor(button::isEnabled);
        assertEquals(app.getString(R.string.toast_code), text(importing.getWindow().getDecorView(), R.id.tv_info));
    }
}
