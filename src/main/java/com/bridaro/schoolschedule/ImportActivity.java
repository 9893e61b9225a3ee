/*
 * Downloads a schedule by the code the user types, splits it into six day blocks and six time
 * lines, stores them and then opens the week view. A button click reads the code and starts
 * postDataJob. Its background step calls getFileFromUrl and leaves the text in fileContent.
 * onPostExecute then parses that text on the UI thread, saves each day through FilesHandler and
 * each time through saveStringValue, and replaces this screen with WeekActivity. Up and Back both
 * return to WeekActivity.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ImportActivity extends AppCompatActivity {

	EditText et_link;
	FloatingActionButton fab_add;
	TextView tv_info;
	/**
	 * fileCode is set on click before the task starts and is read by doInBackground; fileContent
	 * is written there and read in onPostExecute, which AsyncTask runs after the background step
	 * ends.
	 */
	String fileContent="", fileCode = "";
	String monday="", tuesday="", wednesday="", thursday="", friday="", saturday="";
	String mondayTime="", tuesdayTime="", wednesdayTime="", thursdayTime="", fridayTime="", saturdayTime="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView title = toolbar.findViewById(R.id.my_toolbar_title);
		title.setText(getString(R.string.menu_import));
		getSupportActionBar().setTitle(null);

		et_link = findViewById(R.id.et_link);
		tv_info = findViewById(R.id.tv_info);
		fab_add = findViewById(R.id.fab_add);
		fab_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileCode = et_link.getText().toString();

				if(!fileCode.equals("")) {
					// Disabled until onPostExecute so a second download cannot start while one is
					// running; an empty code shows a toast instead.
					fab_add.setEnabled(false);
					tv_info.setText(getString(R.string.text_download));
					new postDataJob().execute();
				}else{
					Toast.makeText(ImportActivity.this,getString(R.string.toast_import),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private class postDataJob extends AsyncTask<Void, Void, Void> {

		//DOWNLOADING
		@Override
		protected Void doInBackground(Void... voids) {
			// The typed code goes into the path unchanged; getFileFromUrl returns an empty string
			// on any failure, which onPostExecute reports as an unknown code.
			fileContent = getFileFromUrl("https://files.example/SchoolSchedule/" + fileCode + ".txt");
			return null;
		}

		//RESULT
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			fab_add.setEnabled(true);

			if(!fileContent.equals("")) {
				// Expected layout: six day blocks separated by blank lines, then a seventh block
				// of six time lines. Fewer blocks or lines, as in an error page, are shown as an
				// unknown code.
				String[] lines = fileContent.split("\n\n");
				// split drops trailing empty strings, so the final newline added by getFileFromUrl
				// adds no block; for example seven blocks give length 7, and a seventh block
				// "a\nb\nc\nd\ne\nf\n" splits into six lines and passes.
				if(lines.length < 7 || lines[6].split("\n").length < 6) {
					tv_info.setText(getString(R.string.toast_code));
					return;
				}

				monday = lines[0];
				tuesday = lines[1];
				wednesday = lines[2];
				thursday = lines[3];
				friday = lines[4];
				saturday = lines[5];

				// Lines past the sixth and blocks past the seventh are ignored.
				lines = lines[6].split("\n");

				mondayTime = lines[0];
				tuesdayTime = lines[1];
				wednesdayTime = lines[2];
				thursdayTime = lines[3];
				fridayTime = lines[4];
				saturdayTime = lines[5];

				// The literal word empty marks a day with no entries and is stored as an empty
				// string; the same rule holds for the times below.
				if(monday.equals("empty")) monday = "";
				if(tuesday.equals("empty")) tuesday = "";
				if(wednesday.equals("empty")) wednesday = "";
				if(thursday.equals("empty")) thursday = "";
				if(friday.equals("empty")) friday = "";
				if(saturday.equals("empty")) saturday = "";

				if(mondayTime.equals("empty")) mondayTime = "";
				if(tuesdayTime.equals("empty")) tuesdayTime = "";
				if(wednesdayTime.equals("empty")) wednesdayTime = "";
				if(thursdayTime.equals("empty")) thursdayTime = "";
				if(fridayTime.equals("empty")) fridayTime = "";
				if(saturdayTime.equals("empty")) saturdayTime = "";
				//-----------------SAVE-----------------
				FilesHandler filesHandler = new FilesHandler(ImportActivity.this);
				// Day blocks go to FilesHandler under the day names and times go to PREFS keys;
				// InfoActivity clears the same names.
				filesHandler.saveFile(monday, "monday");
				filesHandler.saveFile(tuesday, "tuesday");
				filesHandler.saveFile(wednesday, "wednesday");
				filesHandler.saveFile(thursday, "thursday");
				filesHandler.saveFile(friday, "friday");
				filesHandler.saveFile(saturday, "saturday");

				saveStringValue("mondayTime", mondayTime);
				saveStringValue("tuesdayTime", tuesdayTime);
				saveStringValue("wednesdayTime", wednesdayTime);
				saveStringValue("thursdayTime", thursdayTime);
				saveStringValue("fridayTime", fridayTime);
				saveStringValue("saturdayTime", saturdayTime);

				//go to schedule
				Intent in = new Intent(getApplicationContext(), WeekActivity.class);
				startActivity(in);
				// finish takes the import screen off the back stack, so Back from the week view
				// does not land here.
				finish();
			}else{
				tv_info.setText(getString(R.string.toast_code));
			}
		}
	}

	/**
	 * Returns the body of a GET with each line followed by a single newline, so CR LF endings
	 * become \n. Any status other than 200, a malformed URL or an I/O error gives an empty string,
	 * and the connection is disconnected in every case.
	 */
	public String getFileFromUrl(String url){
		String fileText = "";
		HttpURLConnection conn = null;
		try {
			URL fileURL = new URL(url);
			conn = (HttpURLConnection) fileURL.openConnection();
			// Only the connect phase is bounded, at five seconds.
			conn.setConnectTimeout(5000);

			int responseCode=conn.getResponseCode();

			if(responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder result = new StringBuilder();
				String line;
				while((line = br.readLine()) != null) {
					result.append(line).append("\n");
				}
				fileText = result.toString();
				br.close();
			}
		}catch (MalformedURLException e) { e.printStackTrace();
		}catch (ProtocolException e) { e.printStackTrace();
		}catch (IOException e) { e.printStackTrace();
		}finally {
			if(conn != null) conn.disconnect();
		}

		return fileText;
	}

	/**
	 * Writes one string into the PREFS file; apply updates the in-memory copy at once and writes
	 * to disk asynchronously.
	 */
	private void saveStringValue(String key, String value){
		SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * The Up arrow opens WeekActivity and closes this screen, returning true; other items go to
	 * the superclass.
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
