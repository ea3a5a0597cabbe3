/*
 * Shows the settings screen, themed from MainActivity.theme. Its language row only shows a toast,
 * and its theme row opens LanguagesDialog. Back returns to MainActivity with CLEAR_TOP instead of
 * the default finish.
 */
package com.ralrodor.apps.disease.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import com.ralrodor.apps.disease.dictionary.util.LanguagesDialog;

public class SettingsActivity extends AppCompatActivity {

    TableRow tbr_setting_language, tbr_setting_theme, tbr_setting_size;
    public static String color = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView, because a theme applies only to views inflated
        // after it; swapping the two lines would leave the default theme.
        change(MainActivity.theme);
        setContentView(R.layout.settings_activity);
        setTitle(getString(R.string.settings));

        tbr_setting_language = (TableRow) findViewById(R.id.tbd_language);
        tbr_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(getApplicationContext(), "Setting language",
                        Toast.LENGTH_LONG).show();
            }
        });
        tbr_setting_theme = (TableRow) findViewById(R.id.tbd_theme);
        tbr_setting_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the dialog through the platform fragment manager under the tag "theme".
                new LanguagesDialog().show(getFragmentManager(), "theme");
            }
        });
    }

    /**
     * Maps MainActivity.theme values 1 to 6 to a style. Any other value leaves the activity's
     * default theme.
     */
    public void change(int theme) {
        // Example: theme 3 picks the cyan style and 1 the blue grey style, while 0 or 7 match no
        // branch.
        if (theme == 3) {
            setTheme(R.style.myTheme_cyan);
        } else if (theme == 1) {
            setTheme(R.style.myTheme_blue_grey);
        } else if (theme == 2) {
            setTheme(R.style.myTheme_blue);
        } else if (theme == 4) {
            setTheme(R.style.myTheme_deep_purple);
        } else if (theme == 5) {
            setTheme(R.style.myTheme_indigo);
        } else if (theme == 6) {
            setTheme(R.style.myTheme_pink);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for back, which consumes the key so the default back handling does not run.
        boolean result = true;
        // Back brings MainActivity back afresh; CLEAR_TOP closes this activity and any above it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent refresh = new Intent(this, MainActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
