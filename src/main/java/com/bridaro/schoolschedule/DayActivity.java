/*
 * Shows the lessons of one weekday, read from the file named after the currentDay key in the
 * shared PREFS store, and lets the user add, change, blank or remove them. Each file line
 * number-!-name-!-room becomes a ScheduleItem shown through ScheduleListAdapter. Adding and
 * changing hand over to AddActivity through PREFS keys. Blanking and removing rewrite the file
 * here, renumbering the lines from 1, then reread it and rebuild the list. An interstitial ad is
 * requested on creation according to the stored consent and is offered when leaving for
 * WeekActivity.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class DayActivity extends AppCompatActivity {

    FloatingActionButton fab_add;
    ListView lv_schedule;

    FilesHandler filesHandler;

    String currentDay, file = "";
    /**
     * Lines of the last file read; index i matches list position i.
     */
    String[] items;

    /**
     * Parsed lessons backing the list; stays null when the day file is empty at start.
     */
    List<ScheduleItem> scheduleItems;
    ScheduleListAdapter scheduleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day);

        // Requested at creation so it has time to load before the user leaves.
        loadInterstitial(getString(R.string.interstitialId));

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tb_title = toolbar.findViewById(R.id.my_toolbar_title);
        getSupportActionBar().setTitle(null);

        //вставляем заголовок в тулбар в зависимости от дня
        currentDay = getStringValue("currentDay");
        // An unknown or missing day leaves the custom title empty, since the bar's own title was
        // cleared.
        switch (currentDay) {
            case "monday":
                tb_title.setText(getString(R.string.text_monday));
                break;
            case "tuesday":
                tb_title.setText(getString(R.string.text_tuesday));
                break;
            case "wednesday":
                tb_title.setText(getString(R.string.text_wednesday));
                break;
            case "thursday":
                tb_title.setText(getString(R.string.text_thursday));
                break;
            case "friday":
                tb_title.setText(getString(R.string.text_friday));
                break;
            case "saturday":
                tb_title.setText(getString(R.string.text_saturday));
                break;
            default:
                break;
        }

        lv_schedule = findViewById(R.id.lv_schedule);
        fab_add = findViewById(R.id.fab_add);

        // Enables the change, empty and remove menu on a long press of a row.
        registerForContextMenu(lv_schedule);

        filesHandler = new FilesHandler(DayActivity.this);
        file = filesHandler.readFile(currentDay);

        //создание объектов за/пред
        if (!file.equals("")) { //проверка на пустоту файла
            items = file.split("\n");

            scheduleItems = new ArrayList<>();

            for (int i = 0; i < items.length; i++) {
                String[] s = items[i].split("-!-", -1); //парсинг строки с данными в расписании
                // Each line must yield three parts. The limit -1 keeps a trailing empty field, so
                // a room of spaces, trimmed away when the file is saved, still gives three.
                scheduleItems.add(new ScheduleItem(s[0] + ".", s[1], s[2]));
            }

            // The adapter is set only when the file has lines; an empty day shows an empty list.
            scheduleListAdapter = new ScheduleListAdapter(DayActivity.this, R.layout.item_schedule, scheduleItems);
            lv_schedule.setAdapter(scheduleListAdapter);
        }

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all handover keys so AddActivity opens in add mode with blank fields,
                // rather than with values left from an earlier change.
                saveBooleanValue("isChanging", false);

                saveStringValue("numberToChange", "");

                saveStringValue("nameToChange", "");
                saveStringValue("roomToChange", "");

                // This activity finishes here; AddActivity starts it again after saving or
                // leaving.
                Intent intent = new Intent(getApplicationContext(), AddActivity.class);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * A missing key reads as an empty string.
     */
    private String getStringValue(String key) {
        return getSharedPreferences("PREFS", MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply() updates the in-memory values at once, so AddActivity sees them when it reads them in
     * its onCreate.
     */
    private void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
        editor.putString(key, value);

        editor.apply();
    }

    private void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
        editor.putBoolean(key, value);

        editor.apply();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // position is the index of the long-pressed row in scheduleItems.
        AdapterView.AdapterContextMenuInfo info
                = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.item_change:

                saveBooleanValue("isChanging", true);

                // Stored as a string; AddActivity parses it back and uses it as a line index.
                saveStringValue("numberToChange", "" + info.position);

                saveStringValue("nameToChange", scheduleItems.get(info.position).getName());
                saveStringValue("roomToChange", scheduleItems.get(info.position).getRoom());

                Intent intent = new Intent(getApplicationContext(), AddActivity.class);
                startActivity(intent);

                finish();

                return true;
            case R.id.item_empty:

                // Placeholder name and room "0", the same values that AddActivity's empty menu
                // item fills in.
                scheduleItems.get(info.position).setName(getString(R.string.menu_empty));
                scheduleItems.get(info.position).setRoom("0");

                file = "";

                for (int o = 0; o < scheduleItems.size(); o++) {
                    file += "\n" + (o + 1) + "-!-" + scheduleItems.get(o).getName() + "-!-" + scheduleItems.get(o).getRoom();
                }
                filesHandler.saveFile(file, currentDay);

                // Reread because saveFile trims and sorts, so the saved text rather than the list
                // is the source for the rebuilt view.
                file = filesHandler.readFile(currentDay);

                if (!file.equals("")) {
                    items = file.split("\n");
                    scheduleItems = new ArrayList<>();

                    //заполнение списка объектами за/пред из файла со строками (расписание)
                    for (int o = 0; o < items.length; o++) {
                        String[] s = items[o].split("-!-", -1); //парсинг
                        scheduleItems.add(new ScheduleItem(s[0] + ".", s[1], s[2]));
                    }

                    scheduleListAdapter = new ScheduleListAdapter(DayActivity.this, R.layout.item_schedule, scheduleItems);
                    lv_schedule.setAdapter(scheduleListAdapter);
                }

                return true;
            case R.id.item_remove:

                // Removing and then renumbering closes the gap: with lessons 1, 2 and 3, removing
                // the second leaves 1 and 2, and the old 3 becomes 2.
                scheduleItems.remove(info.position);

                file = "";
                for (int o = 0; o < scheduleItems.size(); o++) {
                    file += "\n" + (o + 1) + "-!-" + scheduleItems.get(o).getName() + "-!-" + scheduleItems.get(o).getRoom();
                }
                // With the last lesson gone the text is empty, so saveFile writes an empty file
                // and readFile returns an empty string.
                filesHandler.saveFile(file, currentDay);

                file = filesHandler.readFile(currentDay);

                if (!file.equals("")) {
                    items = file.split("\n");
                    scheduleItems = new ArrayList<>();

                    //заполнение списка объектами за/пред из файла со строками (расписание)
                    for (int o = 0; o < items.length; o++) {
                        String[] str = items[o].split("-!-", -1); //парсинг
                        scheduleItems.add(new ScheduleItem(str[0] + ".", str[1], str[2]));
                    }

                    scheduleListAdapter = new ScheduleListAdapter(DayActivity.this, R.layout.item_schedule, scheduleItems);
                    lv_schedule.setAdapter(scheduleListAdapter);
                } else {
                    // The list is already empty here; a new adapter over it clears the shown rows.
                    scheduleItems.clear();

                    //если элементы закончились, вывод пустого списка
                    scheduleListAdapter = new ScheduleListAdapter(DayActivity.this, R.layout.item_schedule, scheduleItems);
                    lv_schedule.setAdapter(scheduleListAdapter);
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent intent = new Intent(getApplicationContext(), WeekActivity.class);
                startActivity(intent);
                // Shows the ad only if one has finished loading; otherwise navigation goes on
                // without it.
                displayInterstitial();

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stays null when the stored consent is neither value handled below, which displayInterstitial
     * checks.
     */
    private InterstitialAd interstitial;

    /**
     * Builds the request by consent. "personalized" sends a plain request, and "non-personalized"
     * adds the extra npa=1 through AdMobAdapter. Any other value, including "none", loads nothing.
     */
    public void loadInterstitial(String unitId) {
        SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String consent = prefs.getString("consent", "none");

        AdRequest request;

        switch (consent) {
            case "personalized":
                interstitial = new InterstitialAd(this);

                interstitial.setAdUnitId(unitId);
                request = new AdRequest.Builder().build();
                interstitial.loadAd(request);
                break;
            case "non-personalized":
                interstitial = new InterstitialAd(this);

                interstitial.setAdUnitId(unitId);
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                interstitial.loadAd(request);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless an ad object exists and its ad has loaded.
     */
    public void displayInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Same as up: return to WeekActivity and offer the ad.
        Intent intent = new Intent(getApplicationContext(), WeekActivity.class);
        startActivity(intent);
        displayInterstitial();

        finish();
    }
}
