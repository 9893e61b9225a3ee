/*
 * Packs the six weekday schedules and their time settings into one text, uploads it over HTTPS as
 * a form-encoded POST, and shows the generated upload name as a code the user can copy. onCreate
 * reads the day files and preference values, builds fileToShare and emptySchedule, and wires the
 * buttons. The share button starts postDataJob, whose background step names the upload and calls
 * sendPostData, which leaves the server's first reply line in the reply field. onPostExecute then
 * runs on the main thread and reads reply and fileName to show either the code or a retryable
 * error.
 */
package com.bridaro.schoolschedule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class ShareActivity extends AppCompatActivity {

    Button b_share;
    TextView tv_info;
    TextView tv_code;
    Button b_copy;

    BufferedReader br;
    String reply;
    Random r;

    /**
     * Written by the background task and then read by onPostExecute and the copy button, so it
     * stays empty until the first upload attempt.
     */
    String fileName = "";
    String fileToShare = "";

    String monday = "";
    String tuesday = "";
    String wednesday = "";
    String thursday = "";
    String friday = "";
    String saturday = "";

    String mondayTime = "";
    String tuesdayTime = "";
    String wednesdayTime = "";
    String thursdayTime = "";
    String fridayTime = "";
    String saturdayTime = "";

    /**
     * Stays true only if all twelve values read below are empty; any single non-empty value clears
     * it.
     */
    boolean emptySchedule = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = toolbar.findViewById(R.id.my_toolbar_title);
        textView.setText(getString(R.string.menu_share));
        getSupportActionBar().setTitle(null);

        FilesHandler filesHandler = new FilesHandler(this);
        monday = filesHandler.readFile("monday");
        tuesday = filesHandler.readFile("tuesday");
        wednesday = filesHandler.readFile("wednesday");
        thursday = filesHandler.readFile("thursday");
        friday = filesHandler.readFile("friday");
        saturday = filesHandler.readFile("saturday");

        mondayTime = getStringValue("mondayTime");
        tuesdayTime = getStringValue("tuesdayTime");
        wednesdayTime = getStringValue("wednesdayTime");
        thursdayTime = getStringValue("thursdayTime");
        fridayTime = getStringValue("fridayTime");
        saturdayTime = getStringValue("saturdayTime");

        // Empty values become the literal "empty", so no section of the shared text is blank. For
        // example, if only saturdayTime is set, emptySchedule turns false and the other eleven
        // values are sent as "empty".
        if (monday.equals("")) {  monday = "empty";  } else  { emptySchedule = false; }
        if (tuesday.equals("")) {  tuesday = "empty"; } else  { emptySchedule = false; }
        if (wednesday.equals("")) {  wednesday = "empty"; } else  { emptySchedule = false; }
        if (thursday.equals("")) {  thursday = "empty"; } else  { emptySchedule = false; }
        if (friday.equals("")) {  friday = "empty"; } else  { emptySchedule = false; }
        if (saturday.equals("")) {  saturday = "empty"; } else  { emptySchedule = false; }

        if (mondayTime.equals("")) {  mondayTime = "empty";  } else  { emptySchedule = false; }
        if (tuesdayTime.equals("")) {  tuesdayTime = "empty"; } else  { emptySchedule = false; }
        if (wednesdayTime.equals("")) {  wednesdayTime = "empty"; } else  { emptySchedule = false; }
        if (thursdayTime.equals("")) {  thursdayTime = "empty"; } else  { emptySchedule = false; }
        if (fridayTime.equals("")) {  fridayTime = "empty"; } else  { emptySchedule = false; }
        if (saturdayTime.equals("")) {  saturdayTime = "empty"; } else  { emptySchedule = false; }

        // Layout: six day texts separated by blank lines, then a blank line, then the six time
        // strings one per line, always in Monday-to-Saturday order.
        fileToShare = monday + "\n\n" + tuesday + "\n\n" + wednesday + "\n\n" + thursday + "\n\n" + friday + "\n\n" + saturday;
        fileToShare = fileToShare + "\n\n" + mondayTime + "\n" + tuesdayTime + "\n" + wednesdayTime + "\n" + thursdayTime + "\n" + fridayTime + "\n" + saturdayTime;

        b_share = findViewById(R.id.b_share);
        b_copy = findViewById(R.id.b_copy);
        tv_info = findViewById(R.id.tv_info);
        tv_code = findViewById(R.id.tv_code);

        // The code view and copy button stay hidden until an upload succeeds.
        b_copy.setVisibility(View.GONE);
        tv_code.setVisibility(View.GONE);

        r = new SecureRandom();

        b_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emptySchedule) {
                    Toast.makeText(ShareActivity.this, R.string.toast_empty, Toast.LENGTH_SHORT).show();
                } else {
                    tv_info.setText(getString(R.string.text_upload));
                    // Disabling the button stops a second tap from starting a parallel upload
                    // while one is pending; the error paths in onPostExecute enable it again.
                    b_share.setEnabled(false);
                    new postDataJob().execute();
                }
            }
        });

        b_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the code without the ".txt" suffix that was added for the upload.
                ClipData clip = ClipData.newPlainText("text", fileName);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(ShareActivity.this, getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private class postDataJob extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params) {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // Name is "T", fourteen timestamp digits, "R", then a random number from 0 to 9998
            // with no zero padding, so the length varies with the random part.
            fileName = "T"+simpleDateFormat.format(calendar.getTime())+"R"+r.nextInt(9999);

            // The server gets the name with ".txt" appended, while the code shown to the user is
            // fileName without it.
            sendPostData("https://uploads.example/SchoolSchedule/upload.php",fileName+".txt",fileToShare);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // reply is set only after the request body has been written and the response
                // has been read. If any earlier step throws, reply stays null.
                if (reply != null) {
                    // the server answers with a number, positive on success
                    int response = Integer.parseInt(reply);

                    if (response > 0) {

                        tv_code.setText(fileName);
                        tv_info.setText(getString(R.string.text_code_info));

                        tv_code.setVisibility(View.VISIBLE);
                        b_copy.setVisibility(View.VISIBLE);
                        // Hiding the share button after success allows one upload per visit to
                        // this screen.
                        b_share.setVisibility(View.GONE);

                    } else {
                        tv_info.setText(getString(R.string.text_error));
                        b_share.setEnabled(true);
                    }
                }
                else {
                    tv_info.setText(getString(R.string.text_error));
                    b_share.setEnabled(true);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                tv_info.setText(getString(R.string.text_error));
                b_share.setEnabled(true);
            }
        }
    }

    /**
     * The fileName parameter shadows the field and carries the ".txt" name. The method returns
     * nothing; its only result is the reply field.
     */
    private void sendPostData(String link, String fileName, String fileString) {
        URL url;
        HttpsURLConnection connection = null;
        // Cleared first so a reply from an earlier attempt cannot be mistaken for this one's.
        reply = null;
        try {
            url = new URL(link);
            connection = (HttpsURLConnection)url.openConnection();
            // Only the connect step has a five-second limit; reading the response has no timeout
            // set here.
            connection.setConnectTimeout( 5 * 1000 );
            connection.setRequestMethod( "POST" );
            connection.setDoInput( true );
            connection.setDoOutput( true);

            // Uri.Builder percent-encodes both values, and getEncodedQuery returns them as
            // "filename=...&schedule=..." with no leading "?", which is the form body.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter( "filename", fileName )
                    .appendQueryParameter( "schedule",fileString );
            String query = builder.build().getEncodedQuery();

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            writer.write( query );
            writer.flush();
            writer.close();
            os.close();

            // getInputStream sends the request and waits for the reply, which is read here, off
            // the main thread.
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            connection.connect();
            reply = br.readLine();
            br.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
    }

    private String getStringValue(String name){
        // Missing keys come back as "", which onCreate treats as an empty value.
        SharedPreferences sharedPrefCache = getSharedPreferences("PREFS",Context.MODE_PRIVATE);
        return sharedPrefCache.getString(name, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; every other item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation opens WeekActivity and finishes this screen, so it does not stay
                // in the back stack.
                Intent myIntent = new Intent(getApplicationContext(), WeekActivity.class);
                startActivity(myIntent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow: it opens WeekActivity instead of returning to whatever
        // screen was below this one.
        Intent myIntent = new Intent(getApplicationContext(), WeekActivity.class);
        startActivity(myIntent);
        finish();
    }

}
