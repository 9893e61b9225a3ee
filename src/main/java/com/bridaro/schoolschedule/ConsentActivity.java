/*
 * Asks once whether ads may be personalized and stores the answer under the "consent" key of the
 * PREFS store, which DayActivity reads to build its ad requests. When an answer is already stored,
 * the screen moves straight on to SplashActivity. Otherwise either button records "personalized"
 * or "non-personalized" and then moves on.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // "none" marks that no choice has been made yet.
        String consent = prefs.getString("consent", "none");

        if (!consent.equals("none")) {

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(intent);

            // finish() does not end onCreate, so the views below are still set up before the
            // activity closes.
            finish();
        }

        TextView textView = findViewById(R.id.textView);
        // The consent text is an HTML string resource; it is rendered to styled text so its link
        // can be shown.
        textView.setText(fromHtmlCompat(getString(R.string.text_consent)));
        textView.setMovementMethod(LinkMovementMethod.getInstance()); //делаем ссылку кликабельной

        Button b_yes = findViewById(R.id.b_yes);
        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                // apply() writes to disk in the background, but the new value is visible at once
                // to later reads in this process.
                editor.putString("consent", "personalized");
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);

                finish();
            }
        });

        Button b_no = findViewById(R.id.b_no);
        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                // For this value DayActivity adds the npa extra to its ad requests.
                editor.putString("consent", "non-personalized");
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * Converts HTML to Spanned: from API 24 (N) the overload taking a mode is used with legacy
     * mode, and below it the single-argument form is used.
     */
    private Spanned fromHtmlCompat(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }
}
