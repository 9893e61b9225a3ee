/*
 * Edits one day's lesson list. Depending on the isChanging flag in the shared PREFS store, it
 * either appends a new lesson or rewrites the name and room of an existing one, and in both cases
 * it saves the whole day file through FilesHandler. The day, the row position and the prefilled
 * name and room all come from PREFS keys that DayActivity writes before starting this screen. Each
 * line of the file has the form number-!-name-!-room. Saving, the up button and back all start
 * DayActivity and finish, so its list is rebuilt from the saved file.
 */
package com.bridaro.schoolschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AddActivity extends AppCompatActivity {

    FloatingActionButton fab_add;
    EditText et_name, et_room;

    FilesHandler filesHandler;

    /**
     * Raw text of the current day's file, read once in onCreate; both save paths build the new
     * content from it.
     */
    String currentDay, file = "";
    /**
     * Lines of file; an empty file still splits into one empty element.
     */
    String[] items;

    boolean isChanging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        // Read before the title is chosen, since it selects both the title and the save path.
        isChanging = getBooleanValue("isChanging");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tb_title = toolbar.findViewById(R.id.my_toolbar_title);
        getSupportActionBar().setTitle(null);
        if (isChanging) {
            tb_title.setText(getString(R.string.menu_change));
        } else {
            tb_title.setText(getString(R.string.activity_add));
        }

        et_name = findViewById(R.id.et_name);
        et_room = findViewById(R.id.et_room);

        // Both default to an empty string, so in add mode the fields start blank.
        String name = getStringValue("nameToChange");
        String room = getStringValue("roomToChange");

        et_name.setText(name);
        et_room.setText(room);

        fab_add = findViewById(R.id.fab_add);

        currentDay = getStringValue("currentDay");

        filesHandler = new FilesHandler(AddActivity.this);
        // readFile returns an empty string when the day has no file yet.
        file = filesHandler.readFile(currentDay);
        items = file.split("\n");

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = et_name.getText().toString();
                String room = et_room.getText().toString();

                // Both fields must be non-empty, so that each lesson has a name and a room.
                if (!name.equals("") && !room.equals("")) {

                    if (isChanging) {

                        // The row position DayActivity stored; row i of its list is line i of this
                        // file because both split the same text in the same order.
                        String numToChange = getStringValue("numberToChange");

                        String[] items = file.split("\n");
                        // Example: "3-!-Math-!-12" becomes "3-!-Physics-!-5" when the fields hold
                        // Physics and 5.
                        String line = items[Integer.parseInt(numToChange)];
                        // keep the lesson number, replace name and room
                        int separator = line.indexOf("-!-");
                        if (separator >= 0) {
                            items[Integer.parseInt(numToChange)] = line.substring(0, separator) + "-!-" + name + "-!-" + room;
                        }

                        // Each line gets a leading newline; saveFile trims and re-sorts, so the
                        // extra first newline is dropped.
                        file = "";
                        for (int i = 0; i < items.length; i++) {
                            file = file + "\n" + items[i];
                        }
                        filesHandler.saveFile(file, currentDay);

                        Intent intent = new Intent(getApplicationContext(), DayActivity.class);
                        startActivity(intent);

                        finish();
                    } else {

                        // The new lesson number is one past the count of existing lines: a file
                        // with two lines gives number 3.
                        int add = items.length;
                        // An empty file splits into one empty element, so the count is reset to
                        // make the first lesson number 1.
                        if (file.equals("")) add = 0;
                        file += "\n" + (add + 1) + "-!-" + name + "-!-" + room;
                        filesHandler.saveFile(file, currentDay);

                        Intent intent = new Intent(getApplicationContext(), DayActivity.class);
                        startActivity(intent);

                        finish();
                    }
                } else {
                    // Nothing is saved while either field is empty.
                    Toast.makeText(AddActivity.this, R.string.toast_input, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reads the shared PREFS store; a missing key gives an empty string.
     */
    private String getStringValue(String key) {
        return getSharedPreferences("PREFS", MODE_PRIVATE).getString(key, "");
    }

    /**
     * A missing key gives false, so add mode is the default.
     */
    private Boolean getBooleanValue(String key) {
        return getSharedPreferences("PREFS", MODE_PRIVATE).getBoolean(key, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only fills the fields with the placeholder name and room "0"; nothing is saved until
            // the button is pressed.
            case R.id.item_empty:
                et_name.setText(getString(R.string.menu_empty));
                et_room.setText("0");
                return true;
            // Up returns by starting DayActivity anew and closing this screen, discarding unsaved
            // input.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), DayActivity.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Same as up: reopen DayActivity so it rereads the file, then close this screen.
        Intent intent = new Intent(getApplicationContext(), DayActivity.class);
        startActivity(intent);
        finish();
    }
}
