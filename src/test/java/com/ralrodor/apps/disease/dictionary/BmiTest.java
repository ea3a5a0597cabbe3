/*
 * Drives the BMI screen through MainActivity's drawer and checks the numbers it shows for metric,
 * imperial and stone entries. It also checks that the inputs survive leaving and reopening the
 * screen, and that leaving restores the main toolbar. The helpers click a chooser image and then
 * an option in the latest dialog, set field text, and read text views. openBmi picks option 1 of
 * both the height and the weight chooser before each test goes on.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The BMI calculator from the drawer. */
public class BmiTest extends AppTestBase {

    private MainActivity activity;

    /** Picks option 1, 2 or 3 of the unit or gender chooser behind an image. */
    private void choose(int image, int option) {
        activity.findViewById(image).performClick();
        // The chooser is the most recent dialog; idle lets the screen apply the choice before the
        // next step.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openBmi() {
        activity = launch();
        drawer(activity, "BMI");
        choose(R.id.imgHeight, R.id.text1);
        choose(R.id.imgWeight, R.id.text1);
    }

    @Test
    public void bmiFatAndIdealWeightComeFromTheEntriesAndComeBack() {
        openBmi();
        assertEquals(View.GONE, activity.imgBtn.getVisibility());
        assertEquals("BMI", activity.getSupportActionBar().getTitle());
        choose(R.id.imgGender, R.id.text1);
        type(R.id.etAge, "30");
        type(R.id.etHeightCM, "175");
        assertEquals("?", text(R.id.tvBMI));
        type(R.id.etWeightKG, "70");
        // Example: 70 / 1.75² = 70 / 3.0625 = 22.86, shown as 22.9 and colored green as normal.
        assertEquals("22.9", text(R.id.tvBMI));
        assertEquals(activity.getResources().getColor(R.color.Green), ((TextView) activity.findViewById(R.id.tvBMI)).getCurrentTextColor());
        assertEquals("Your weight is normal", text(R.id.tvIdealWeightLB));
        // The expected fat values equal 1.2 × 22.9 + 0.23 × 30 − 5.4 = 29.0, less 10.8 for option
        // 1, giving 18.2. The ideal weights equal 50 or 45.5 plus 2.3 kg per inch above 60, with
        // 175 cm ≈ 68.9 in.
        assertEquals("18.2%", text(R.id.tvFat));
        assertEquals("70.5Kg", text(R.id.tvIdealWeightKG));
        choose(R.id.imgGender, R.id.text2);
        assertEquals("29.0%", text(R.id.tvFat));
        assertEquals("66.0Kg", text(R.id.tvIdealWeightKG));
        // A height begun with "." is no height yet, so BMI and body fat are unknown.
        type(R.id.etHeightCM, ".");
        assertEquals("?", text(R.id.tvBMI));
        assertEquals("?", text(R.id.tvFat));
        type(R.id.etHeightCM, "175");
        type(R.id.etWeightKG, "85");
        // 85 / 3.0625 = 27.76, shown as 27.8.
        assertEquals("27.8", text(R.id.tvBMI));
        assertEquals(activity.getResources().getColor(R.color.Yellow), ((TextView) activity.findViewById(R.id.tvBMI)).getCurrentTextColor());
        assertEquals("You are overweight", text(R.id.tvIdealWeightLB));

        choose(R.id.imgHeight, R.id.text2);
        assertEquals("?", text(R.id.tvBMI));
        type(R.id.etHeightFT, "5");
        type(R.id.etHeightIN, "9");
        // 5 ft 9 in is 69 in, or 1.7526 m, and 85 / 3.0716 = 27.67, shown as 27.7.
        assertEquals("27.7", text(R.id.tvBMI));

        // Going to Settings and back must rebuild the screen with the same inputs and units, so
        // the centimetre field stays hidden; 66.2 is 45.5 + 2.3 × 9.
        drawer(activity, "Settings");
        drawer(activity, "BMI");
        assertEquals("30", text(R.id.etAge));
        assertEquals("5", text(R.id.etHeightFT));
        assertEquals("9", text(R.id.etHeightIN));
        assertEquals(View.GONE, activity.findViewById(R.id.etHeightCM).getVisibility());
        assertEquals("27.7", text(R.id.tvBMI));
        assertEquals("66.2Kg", text(R.id.tvIdealWeightKG));
    }

    @Test
    public void poundsAndStonesGiveTheSameBmiAsKilograms() {
        openBmi();
        type(R.id.etHeightCM, "175");
        choose(R.id.imgWeight, R.id.text2);
        // 154.3 lb × 0.4536 ≈ 69.99 kg, which gives the same 22.9 as 70 kg.
        type(R.id.etWeightLB, "154.3");
        assertEquals("22.9", text(R.id.tvBMI));
        choose(R.id.imgWeight, R.id.text3);
        type(R.id.etWeightST, "11");
        // 11 st 0.5 lb is 154.5 lb, about 70.08 kg, which still gives 22.9.
        type(R.id.etWeightLB, "0.5");
        assertEquals("22.9", text(R.id.tvBMI));
    }

    @Test
    public void leavingGivesTheTitlesAndTheDrawerButtonBackToTheMainToolbar() {
        openBmi();
        drawer(activity, "Settings");
        assertEquals(View.VISIBLE, activity.mToolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.imgBtn.getVisibility());
        assertEquals("Settings", activity.mToolbar.getTitle());
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // The toolbar's first ImageButton is taken as the drawer button; a click that starts the
        // drawer opening puts it in STATE_SETTLING.
        find(activity.mToolbar, ImageButton.class).get(0).performClick();
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
    }
}
