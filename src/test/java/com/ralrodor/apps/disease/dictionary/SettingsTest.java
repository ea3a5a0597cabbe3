/*
 * Opens Settings from the drawer and checks its two choices. The language dialog changes the
 * locale, the drawer sections and the Diseases rows. A pick in the theme grid is stored in the
 * static MainActivity.theme and starts SettingsActivity again in that style. Because theme is
 * static it would outlive each test, so an @After method resets it to 0.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The content language and the colour theme, from the Settings screen. */
public class SettingsTest extends AppTestBase {

    @After
    public void noTheme() {
        MainActivity.theme = 0;
    }

    /**
     * Returns the drawer adapter's items as they are, so the test compares the section titles the
     * drawer holds.
     */
    private static List<Object> drawerEntries(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.add(drawer.getAdapter().getItem(i));
        }
        return entries;
    }

    /**
     * Opens the language dialog and clicks each item of the newest alert dialog whose text equals
     * name; with no match nothing is clicked and the test goes on.
     */
    private static void pickLanguage(MainActivity activity, String name) {
        activity.findViewById(R.id.tbd_language).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView languages = chooser.getListView();
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            if (languages.getAdapter().getItem(i).equals(name)) {
                shadowOf(languages).performItemClick(i);
            }
        }
        idle();
    }

    /**
     * Diseases loads asynchronously, so the helper waits for an adapter on the All tab before
     * reading the names.
     */
    private static List<String> diseases(MainActivity activity) {
        drawer(activity, "Diseases");
        idleUntil(() -> tabList(activity, 0).getAdapter() != null);
        return names(tabList(activity, 0));
    }

    @Test
    public void languageChoiceSwitchesSectionsAndRows() {
        MainActivity activity = launch();
        drawer(activity, "Settings");
        pickLanguage(activity, "Deutsch");
        // Deutsch stores the code de; Terminology leaves the drawer and the Diseases rows switch
        // to German names.
        assertEquals("de", Constant.getLocale(activity));
        assertEquals(List.of("Diseases", "Drugs", "Favorites", "Bookmarks", "BMI", "Settings"), drawerEntries(activity));
        // After the pick, the title stays on Settings.
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Asthma", "Diabetes mellitus", "Grippe", "Masern", "Migräne", "Windpocken"), diseases(activity));

        drawer(activity, "Settings");
        pickLanguage(activity, "English");
        assertEquals(List.of("Diseases", "Drugs", "Terminology", "Favorites", "Bookmarks", "BMI", "Settings"), drawerEntries(activity));
        // Back in English, Terminology returns and the full 205 diseases load.
        assertEquals(205, diseases(activity).size());

        // A language without sample rows offers no section.
        drawer(activity, "Settings");
        pickLanguage(activity, "svenska");
        assertEquals(List.of("Favorites", "Bookmarks", "BMI", "Settings"), drawerEntries(activity));
    }

    @Test
    public void themeChoiceOpensSettingsInThatStyle() {
        MainActivity activity = launch();
        drawer(activity, "Settings");
        // Grid position i maps to theme i + 1 and to colours[i], so this array must follow the
        // grid's order.
        int[] colours = {R.color.blue_grey, R.color.blue, R.color.cyan, R.color.deep_purple, R.color.indigo, R.color.pink};
        for (int position = 0; position < colours.length; position++) {
            activity.findViewById(R.id.tbd_theme).performClick();
            idle();
            Dialog chooser = ShadowDialog.getLatestDialog();
            GridView grid = find(chooser.getWindow().getDecorView(), GridView.class).get(0);
            shadowOf(grid).performItemClick(position);
            assertEquals(position + 1, MainActivity.theme);
            // The pick starts SettingsActivity anew; building it from that intent shows through
            // colorPrimary that the theme took effect.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            TypedValue primary = new TypedValue();
            assertTrue(settings.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
            assertEquals(settings.getResources().getColor(colours[position]), primary.data);
            // Dismissing makes the next pass find its own new dialog as the latest one.
            chooser.dismiss();
        }
        // In one open chooser only the last pick keeps the mark, picked again or not.
        activity.findViewById(R.id.tbd_theme).performClick();
        idle();
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0);
        // Picks 1, then 4 twice: the repeat must not clear the mark at 4, and the earlier mark at
        // 1 must go.
        for (int position : new int[]{1, 4, 4}) {
            shadowOf(grid).performItemClick(position);
            idle();
        }
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            marks.add(grid.getChildAt(i).findViewById(R.id.img_done).getVisibility());
        }
        assertEquals(List.of(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE), marks);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back in a fresh SettingsActivity starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
