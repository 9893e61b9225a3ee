/*
 * Shows a week overview of a school timetable, with one card per weekday listing that day's
 * lessons, and lets the user attach a time to each day. onCreate reads each day's lesson file
 * through FilesHandler, parses it into ScheduleItem rows and binds them to that day's ListView. It
 * also reads the day times and the Saturday flag from the private "PREFS" preferences. Tapping a
 * day's image stores that day under "currentDay" and hands over to DayActivity. Tapping a day's
 * label sets selectedDay and opens showTimeDialog, whose choices either flow into onTimeSet or
 * clear the stored time. Keys such as "mondayTime" are shared by onCreate, the dialog and
 * onTimeSet, so all three must spell them the same way.
 */
package com.bridaro.schoolschedule;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the time picker's listener, so a picked time arrives in onTimeSet on this
 * same instance, where selectedDay still holds the day whose label was tapped.
 */
public class WeekActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener{

    ImageView iv_monday, iv_tuesday, iv_wednesday, iv_thursday, iv_friday, iv_saturday;
    ListView lv_monday, lv_tuesday, lv_wednesday, lv_thursday, lv_friday, lv_saturday;
    /**
     * Scratch state for parsing: file, items, scheduleItems and scheduleListAdapter are reassigned
     * for each day in onCreate, and afterwards they hold whatever the last day's pass left in
     * them.
     */
    List<ScheduleItem> scheduleItems;
    String[] items;
    ScheduleListAdapter scheduleListAdapter;
    String file;
    FilesHandler filesHandler;
    TextView tv_monday,tv_tuesday, tv_wednesday,tv_thursday,tv_friday,tv_saturday;
    /**
     * The day whose time is being edited, set by the label listeners before showTimeDialog; while
     * it is "" no day matches in the dialog or in onTimeSet, and nothing is saved.
     */
    String selectedDay = "";
    CardView card_saturday;
    /**
     * Read only in onCreate, so a change to the stored flag takes effect only when this activity
     * is created again.
     */
    boolean saturdayEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // The long app name goes in the toolbar's own title view, and the action bar title is
        // cleared so the default title text is not drawn beside it.
        TextView toolbarTitle = toolbar.findViewById(R.id.my_toolbar_title);
        toolbarTitle.setText(getString(R.string.app_name_long));
        getSupportActionBar().setTitle(null);

        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        // Saturday stays hidden unless the flag was stored as true; a missing key counts as false.
        saturdayEnabled = settings.getBoolean("saturdayEnabled",false);

        iv_monday = findViewById(R.id.iv_monday);
        iv_tuesday = findViewById(R.id.iv_tuesday);
        iv_wednesday = findViewById(R.id.iv_wednesday);
        iv_thursday = findViewById(R.id.iv_thursday);
        iv_friday = findViewById(R.id.iv_friday);
        iv_saturday = findViewById(R.id.iv_saturday);

        lv_monday = findViewById(R.id.lv_monday);
        lv_tuesday = findViewById(R.id.lv_tuesday);
        lv_wednesday = findViewById(R.id.lv_wednesday);
        lv_thursday = findViewById(R.id.lv_thursday);
        lv_friday = findViewById(R.id.lv_friday);
        lv_saturday = findViewById(R.id.lv_saturday);

        tv_monday = findViewById(R.id.tv_monday);
        tv_tuesday = findViewById(R.id.tv_tuesday);
        tv_wednesday = findViewById(R.id.tv_wednesday);
        tv_thursday = findViewById(R.id.tv_thursday);
        tv_friday = findViewById(R.id.tv_friday);
        tv_saturday = findViewById(R.id.tv_saturday);

        // With no stored time getStringValue gives "", so the label reads the day name followed by
        // a lone trailing space instead of the day name and a time such as 08:00.
        tv_monday.setText(getString(R.string.text_monday) + " " + getStringValue("mondayTime"));
        tv_tuesday.setText(getString(R.string.text_tuesday) + " " + getStringValue("tuesdayTime"));
        tv_wednesday.setText(getString(R.string.text_wednesday) + " " + getStringValue("wednesdayTime"));
        tv_thursday.setText(getString(R.string.text_thursday) + " " + getStringValue("thursdayTime"));
        tv_friday.setText(getString(R.string.text_friday) + " " + getStringValue("fridayTime"));
        tv_saturday.setText(getString(R.string.text_saturday) + " " + getStringValue("saturdayTime"));

        // Only the card's visibility depends on the flag; Saturday's file is still read below, and
        // its list is still filled and measured.
        card_saturday = findViewById(R.id.card_saturday);
        if(saturdayEnabled){
            card_saturday.setVisibility(View.VISIBLE);
        }
        else{
            card_saturday.setVisibility(View.GONE);
        }

        filesHandler = new FilesHandler(this);

        // each line of a day file holds three fields separated by "-!-"
        file = filesHandler.readFile("monday");
        // An empty file leaves this day's ListView without an adapter, so it shows no rows.
        if(!file.equals("")){
            items = file.split("\n");
            // A fresh list is made for each day, so the list handed to an earlier day's adapter is
            // not touched when the next day is parsed.
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                // The -1 limit keeps trailing empty fields: "3-!-Math-!-" gives {"3","Math",""},
                // whereas the default split would drop the last one and index 2 would be out of
                // range. Every line needs at least two separators.
                String[] splitItem = items[i].split("-!-", -1);
                // The first field gets a period appended for display, so "3" is shown as "3.".
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_monday.setAdapter(scheduleListAdapter);
        }
        file = filesHandler.readFile("tuesday");
        if(!file.equals("")){
            items = file.split("\n");
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                String[] splitItem = items[i].split("-!-", -1);
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_tuesday.setAdapter(scheduleListAdapter);
        }
        file = filesHandler.readFile("wednesday");
        if(!file.equals("")){
            items = file.split("\n");
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                String[] splitItem = items[i].split("-!-", -1);
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_wednesday.setAdapter(scheduleListAdapter);
        }
        file = filesHandler.readFile("thursday");
        if(!file.equals("")){
            items = file.split("\n");
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                String[] splitItem = items[i].split("-!-", -1);
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_thursday.setAdapter(scheduleListAdapter);
        }
        file = filesHandler.readFile("friday");
        if(!file.equals("")){
            items = file.split("\n");
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                String[] splitItem = items[i].split("-!-", -1);
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_friday.setAdapter(scheduleListAdapter);
        }
        file = filesHandler.readFile("saturday");
        if(!file.equals("")){
            items = file.split("\n");
            scheduleItems = new ArrayList<>();
            for(int i = 0; i < items.length; i++){
                String[] splitItem = items[i].split("-!-", -1);
                scheduleItems.add(new ScheduleItem(splitItem[0] + ".", splitItem[1], splitItem[2]));
            }
            scheduleListAdapter = new ScheduleListAdapter(this,R.layout.item_schedule, scheduleItems);
            lv_saturday.setAdapter(scheduleListAdapter);
        }

        // Runs for all six lists after the adapters are set, including lists left without an
        // adapter and the hidden Saturday list.
        ListViewUtility.setListViewHeightBasedOnChildren(lv_monday);
        ListViewUtility.setListViewHeightBasedOnChildren(lv_tuesday);
        ListViewUtility.setListViewHeightBasedOnChildren(lv_wednesday);
        ListViewUtility.setListViewHeightBasedOnChildren(lv_thursday);
        ListViewUtility.setListViewHeightBasedOnChildren(lv_friday);
        ListViewUtility.setListViewHeightBasedOnChildren(lv_saturday);

        iv_monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen day is stored before DayActivity starts, and finish() then closes
                // this instance, so the user does not come back to this instance from the day
                // screen.
                saveStringValue("currentDay","monday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }
        });
        iv_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStringValue("currentDay","tuesday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }
        });
        iv_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStringValue("currentDay","wednesday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }

        });
        iv_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStringValue("currentDay","thursday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }

        });
        iv_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStringValue("currentDay","friday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }
        });
        iv_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStringValue("currentDay","saturday");
                startActivity(new Intent(getApplicationContext(),DayActivity.class));
                finish();
            }
        });
        tv_monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be assigned before showTimeDialog, because the dialog's buttons and
                // onTimeSet read selectedDay only when they fire.
                selectedDay = "monday";
                showTimeDialog();
            }
        });
        tv_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = "tuesday";
                showTimeDialog();
            }
        });
        tv_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = "wednesday";
                showTimeDialog();
            }
        });
        tv_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = "thursday";
                showTimeDialog();
            }
        });
        tv_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = "friday";
                showTimeDialog();
            }
        });
        tv_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = "saturday";
                showTimeDialog();
            }
        });
    }

    /**
     * Asks whether to set a time for selectedDay. The positive button opens a 24-hour
     * TimePickerDialog that starts at the current clock time and reports to onTimeSet. The
     * negative button removes the day's time. Dismissing the dialog with back or an outside tap
     * does neither.
     */
    private void showTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.dialog_time));
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(WeekActivity.this, WeekActivity.this, hour, minute, true);
                mTimePicker.show();
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Maps the day name to an index; any other value, such as the initial "", stays
                // -1, and the second switch then does nothing.
                int day = -1;
                switch(selectedDay){
                    case "monday": day = 0; break;
                    case "tuesday": day = 1; break;
                    case "wednesday": day = 2; break;
                    case "thursday": day = 3; break;
                    case "friday": day = 4; break;
                    case "saturday": day = 5; break;
                }
                switch(day){
                    case 0:
                        // Clears the time by storing "" rather than removing the key, which
                        // getStringValue reads the same way; the label is set to the bare day name
                        // with no trailing space.
                        saveStringValue("mondayTime","");
                        tv_monday.setText(getString(R.string.text_monday));
                        break;
                    case 1:
                        saveStringValue("tuesdayTime","");
                        tv_tuesday.setText(getString(R.string.text_tuesday));
                        break;
                    case 2:
                        saveStringValue("wednesdayTime","");
                        tv_wednesday.setText(getString(R.string.text_wednesday));
                        break;
                    case 3:
                        saveStringValue("thursdayTime","");
                        tv_thursday.setText(getString(R.string.text_thursday));
                        break;
                    case 4:
                        saveStringValue("fridayTime","");
                        tv_friday.setText(getString(R.string.text_friday));
                        break;
                    case 5:
                        saveStringValue("saturdayTime","");
                        tv_saturday.setText(getString(R.string.text_saturday));
                        break;
                }
                dialog.dismiss();
            }

        });
        AlertDialog alert = builder.create();
        // Tapping outside closes the dialog without either button running, so the stored time is
        // left unchanged.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * A missing key yields "", never null.
     */
    private String getStringValue(String key){
        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a following getStringValue already sees the new value.
     */
    private void saveStringValue(String key, String value){
        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value);
        editor.apply();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are replaced on today's date; the seconds keep their current value,
        // but the HH:mm pattern ignores them.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute);
        // HH:mm zero-pads a 24-hour time, so hourOfDay 7 and minute 5 give "07:05"; onCreate later
        // shows this same text after the day name.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
        // Same mapping as the dialog's negative button: an unknown selectedDay stays -1, and
        // nothing is saved or shown.
        int day = -1;
        switch(selectedDay){
            case "monday": day = 0; break;
            case "tuesday": day = 1; break;
            case "wednesday": day = 2; break;
            case "thursday": day = 3; break;
            case "friday": day = 4; break;
            case "saturday": day = 5; break;
        }
        switch(day){
            case 0:
                saveStringValue("mondayTime",time);
                tv_monday.setText(getString(R.string.text_monday) + " " + time);
                break;
            case 1:
                saveStringValue("tuesdayTime",time);
                tv_tuesday.setText(getString(R.string.text_tuesday) + " " + time);
                break;
            case 2:
                saveStringValue("wednesdayTime",time);
                tv_wednesday.setText(getString(R.string.text_wednesday) + " " + time);
                break;
            case 3:
                saveStringValue("thursdayTime",time);
                tv_thursday.setText(getString(R.string.text_thursday) + " " + time);
                break;
            case 4:
                saveStringValue("fridayTime",time);
                tv_friday.setText(getString(R.string.text_friday) + " " + time);
                break;
            case 5:
                saveStringValue("saturdayTime",time);
                tv_saturday.setText(getString(R.string.text_saturday) + " " + time);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch except the policy link starts another screen and finishes this one; ids not
        // handled here fall through to the superclass.
        switch(item.getItemId()){
            case R.id.item_settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                return true;
            case R.id.item_import:
                startActivity(new Intent(getApplicationContext(), ImportActivity.class));
                finish();
                return true;
            case R.id.item_share:
                startActivity(new Intent(getApplicationContext(), ShareActivity.class));
                finish();
                return true;
            case R.id.item_info:
                startActivity(new Intent(getApplicationContext(), InfoActivity.class));
                finish();
                return true;
            case R.id.item_consent:
                // The stored consent value is reset to "none" before ConsentActivity starts.
                SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("consent","none");
                editor.apply();
                startActivity(new Intent(getApplicationContext(), ConsentActivity.class));
                finish();
                return true;
            case R.id.item_policy:
                // Opens the privacy page in whatever app handles the VIEW intent, while this
                // activity stays open beneath it.
                Intent iWebView = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/Documents/privacy.html"));
                startActivity(iWebView);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
