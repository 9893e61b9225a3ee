/*
 * Lets the user choose whether Saturday is shown and keeps the choice as the boolean
 * saturdayEnabled in the PREFS file shared with the other screens, false when unset. The layout
 * and toolbar are set up in onPostCreate. Up and Back both return to WeekActivity.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

	SwitchCompat sw_saturday;
	boolean saturdayEnabled;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView title = toolbar.findViewById(R.id.my_toolbar_title);
		title.setText(getString(R.string.menu_settings));
		getSupportActionBar().setTitle(null);

		SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		// The stored value is read once here and then kept in the field, which each click flips.
		saturdayEnabled = sharedPreferences.getBoolean("saturdayEnabled", false);

		sw_saturday = findViewById(R.id.sw_saturday);
		sw_saturday.setChecked(saturdayEnabled);

		sw_saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field leads: it is flipped, the switch is set to match it, and the new value
				// is written with apply.
				saturdayEnabled = !saturdayEnabled;
				sw_saturday.setChecked(saturdayEnabled);
				//-----------------SAVE-----------------
				SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("saturdayEnabled", saturdayEnabled);
				editor.apply();
			}
		});
	}

	/**
	 * Home starts WeekActivity and finishes this screen, returning true; other items go to the
	 * superclass.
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
