/*
 * Shows an info screen whose button clears the stored schedule. It writes empty strings for all
 * six days through FilesHandler and for the six time keys in PREFS, which are the same names
 * ImportActivity writes. Up and Back both start WeekActivity and finish this screen.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class InfoActivity extends AppCompatActivity {

	Button b_clean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView title = toolbar.findViewById(R.id.my_toolbar_title);
		title.setText(getString(R.string.menu_info));
		getSupportActionBar().setTitle(null);

		b_clean = findViewById(R.id.b_clean);
		b_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//-----------------CLEAN----------------
				FilesHandler filesHandler = new FilesHandler(InfoActivity.this);
				// Saturday is cleared too, whatever the saturdayEnabled setting.
				filesHandler.saveFile("", "monday");
				filesHandler.saveFile("", "tuesday");
				filesHandler.saveFile("", "wednesday");
				filesHandler.saveFile("", "thursday");
				filesHandler.saveFile("", "friday");
				filesHandler.saveFile("", "saturday");

				saveStringValue("mondayTime", "");
				saveStringValue("tuesdayTime", "");
				saveStringValue("wednesdayTime", "");
				saveStringValue("thursdayTime", "");
				saveStringValue("fridayTime", "");
				saveStringValue("saturdayTime", "");
				// The toast follows the writes, but apply stores the preferences asynchronously,
				// so the disk copy may finish later.
				Toast.makeText(InfoActivity.this, getString(R.string.toast_clean), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Uses the same PREFS file and keys as ImportActivity.saveStringValue; putting an empty string
	 * keeps the key present instead of removing it.
	 */
	private void saveStringValue(String key, String value){
		SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Home opens WeekActivity and consumes the event; other items fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				Intent in = new Intent(getApplicationContext(), WeekActivity.class);
				startActivity(in);
				finish();
				break;}

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onBackPressed(){
		Intent in = new Intent(getApplicationContext(), WeekActivity.class);
		startActivity(in);
		finish();
	}
}
