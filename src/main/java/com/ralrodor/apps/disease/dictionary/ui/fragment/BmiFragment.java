/*
 * Holds a body-mass calculator screen that turns age, height and weight entries into a BMI value
 * with a colour band and gauge needle, a body-fat percentage and an ideal body weight. getControls
 * inflates the layout and takes over the activity's toolbar, and getEvent attaches text watchers
 * and unit or gender pickers that recompute the results on each edit. The chosen gender and units
 * live only in which drawable each image button shows, and checkImageResource reads that state
 * back for every calculation. Field text and those choices are saved in onPause and restored in
 * onResume through PrefManager.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.util.PrefManager;

import java.text.DecimalFormat;

/**
 * Each watcher and dialog choice ends by calling setFat_BMI, and setIBW when height or gender
 * changes, so those two methods are the only writers of the result views.
 */
public class BmiFragment extends BaseFragment{
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private EditText edtAge, edtHightCM, edtHightFT, edtHightIN, edtWeightKG, edtWeightLB, edtWeightST;
    private ImageView imgGender, imgHight, imgWeight, imgNeedle;
    private TextView txtIBW, txtlabelIBW, txtLabelIBWbig, txtBMI, txtFAT, txtLabelFAT, txtLabelBMI;
    /**
     * Keeps at most one decimal digit, so 22.857 becomes 22.9 and 0.458 becomes 0.5; the
     * calculators parse the formatted text back to get rounded floats.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");
    private Toolbar mToolbarBMI;
    private Context mContext;
    /**
     * The gauge container; its measured width scales the needle offset in setFat_BMI.
     */
    private View view;
    private int withView;
    private PrefManager prefManager;

    /**
     * Stores the given text under TEXT_FRAGMENT so getControls can use it as the toolbar title.
     */
    public static BmiFragment newInstance(String text) {

        BmiFragment mFragment = new BmiFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        prefManager = new PrefManager(mContext);

        getArguments();

        // The views are built only while containerView is still null; getEvent below dereferences
        // the fields that getControls fills, so it must run after them.
        if (containerView == null) {
            getControls();
        }

        getEvent();


    }


    /**
     * Wires the three picker buttons to the unit and gender dialog and adds a watcher to every
     * input; the watchers fire on programmatic setText as well as on typing.
     */
    public void getEvent() {
        // The gender button passes the age string because showdialogOption uses that string to
        // select the male and female choices.
        imgGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showdialogOption(getString(R.string.age));
            }
        });

        imgWeight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showdialogOption(getString(R.string.weight));
            }
        });
        imgHight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showdialogOption(getString(R.string.height));
            }
        });
        // Every watcher recomputes from all the relevant fields, reading the other fields fresh
        // and treating empty as 0. Each number is read with a leading "0", so a lone "." is 0 too.
        // This watcher passes 0 for ft and in because cm and ft+in are never filled at the same
        // time.
        edtHightCM.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float cm = 0, weightKG = 0, weightST = 0, weightLB = 0, bmi = 0;
                int age = -1;
                if (s.length() > 0) {
                    cm = Float.parseFloat("0" + s);
                }
                if (edtWeightKG.getText().length() > 0) {
                    weightKG = Float.parseFloat("0" + edtWeightKG.getText());
                }
                if (edtWeightST.getText().length() > 0) {
                    weightST = Float.parseFloat("0" + edtWeightST.getText());
                }
                if (edtWeightLB.getText().length() > 0) {
                    weightLB = Float.parseFloat("0" + edtWeightLB.getText());
                }
                // Weight may come from kg or from stone plus pounds; the unused unit fields are
                // empty after a unit switch, so they add 0.
                bmi = getBMIKg_ST_LB_FTINCM(weightKG, weightST, weightLB, 0, 0, cm);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);
                // Ideal weight depends only on height and gender, so only the height watchers call
                // setIBW and the weight watchers skip it.
                setIBW(cm, 0, 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Feet and inches are read together because the height is their sum; cm is passed as 0,
        // the mirror of the cm watcher.
        edtHightFT.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float inches = 0, feet = 0, weightKG = 0, weightST = 0, weightLB = 0, bmi = 0;
                int age = -1;
                if (edtHightIN.getText().length() > 0) {
                    inches = Float.parseFloat("0" + edtHightIN.getText());
                }
                if (s.length() > 0) {
                    feet = Float.parseFloat("0" + s);
                }
                if (edtWeightST.getText().length() > 0) {
                    weightST = Float.parseFloat("0" + edtWeightST.getText());
                }
                if (edtWeightLB.getText().length() > 0) {
                    weightLB = Float.parseFloat("0" + edtWeightLB.getText());
                }
                if (edtWeightKG.getText().length() > 0) {
                    weightKG = Float.parseFloat("0" + edtWeightKG.getText());
                }
                // For example 5 ft and 9 in give 69 inches, which getBMIKg_ST_LB_FTINCM turns into
                // 175.26 cm.
                bmi = getBMIKg_ST_LB_FTINCM(weightKG, weightST, weightLB, feet, inches, 0);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);
                setIBW(0, feet, inches);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        edtHightIN.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float inches = 0, feet = 0, weightKG = 0, weightST = 0, weightLB = 0, bmi = 0;
                int age = -1;
                if (edtHightFT.getText().length() > 0) {
                    feet = Float.parseFloat("0" + edtHightFT.getText());
                }
                if (s.length() > 0) {
                    inches = Float.parseFloat("0" + s);
                }
                if (edtWeightST.getText().length() > 0) {
                    weightST = Float.parseFloat("0" + edtWeightST.getText());
                }
                if (edtWeightLB.getText().length() > 0) {
                    weightLB = Float.parseFloat("0" + edtWeightLB.getText());
                }
                if (edtWeightKG.getText().length() > 0) {
                    weightKG = Float.parseFloat("0" + edtWeightKG.getText());
                }
                // Same computation as the feet watcher, except the inches come from the edited
                // text and the feet from the other field.
                bmi = getBMIKg_ST_LB_FTINCM(weightKG, weightST, weightLB, feet, inches, 0);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);
                setIBW(0, feet, inches);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Passes 0 for stone and pounds since kg is visible only when those fields are hidden and
        // cleared.
        edtWeightKG.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float bmi = 0, wh = 0, cm = 0, in = 0, ft = 0;
                int age = -1;
                if (s.length() > 0) {
                    wh = Float.parseFloat("0" + s);
                }
                if (edtHightFT.getText().length() > 0) {
                    ft = Float.parseFloat("0" + edtHightFT.getText());
                }
                if (edtHightIN.getText().length() > 0) {
                    in = Float.parseFloat("0" + edtHightIN.getText());
                }
                if (edtHightCM.getText().length() > 0) {
                    cm = Float.parseFloat("0" + edtHightCM.getText());
                }
                // Height is summed from all three height fields, only one of which holds a value
                // at a time.
                bmi = getBMIKg_ST_LB_FTINCM(wh, 0, 0, ft, in, cm);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stone and pounds are combined, so editing pounds also re-reads the stone field; kg is
        // passed as 0.
        edtWeightLB.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float bmi = 0, lb = 0, st = 0, cm = 0, in = 0, ft = 0;
                int age = -1;
                if (s.length() > 0) {
                    lb = Float.parseFloat("0" + s);
                }
                if (edtWeightST.getText().length() > 0) {
                    st = Float.parseFloat("0" + edtWeightST.getText());
                }
                if (edtHightFT.getText().length() > 0) {
                    ft = Float.parseFloat("0" + edtHightFT.getText());
                }
                if (edtHightIN.getText().length() > 0) {
                    in = Float.parseFloat("0" + edtHightIN.getText());
                }
                if (edtHightCM.getText().length() > 0) {
                    cm = Float.parseFloat("0" + edtHightCM.getText());
                }

                bmi = getBMIKg_ST_LB_FTINCM(0, st, lb, ft, in, cm);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the pounds watcher, with the stone value taken from the edited text.
        edtWeightST.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float bmi = 0, lb = 0, st = 0, cm = 0, in = 0, ft = 0;
                int age = -1;
                if (s.length() > 0) {
                    st = Float.parseFloat("0" + s);
                }
                if (edtWeightLB.getText().length() > 0) {
                    lb = Float.parseFloat("0" + edtWeightLB.getText());
                }
                if (edtHightFT.getText().length() > 0) {
                    ft = Float.parseFloat("0" + edtHightFT.getText());
                }
                if (edtHightIN.getText().length() > 0) {
                    in = Float.parseFloat("0" + edtHightIN.getText());
                }
                if (edtHightCM.getText().length() > 0) {
                    cm = Float.parseFloat("0" + edtHightCM.getText());
                }
                bmi = getBMIKg_ST_LB_FTINCM(0, st, lb, ft, in, cm);
                if (edtAge.length() > 0) {
                    age = Integer.parseInt("" + edtAge.getText());
                }
                setFat_BMI(bmi, age);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The age alone does not change BMI, so the BMI already on screen is reused rather than
        // recomputed from the height and weight fields.
        edtAge.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float bmi = 0;
                int age = -1;
                if (s.length() > 0) {
                    age = Integer.parseInt("" + s);
                }
                // "?" marks that no BMI is shown; then fat cannot be computed and nothing is
                // updated.
                if (txtBMI.getText().equals("?")) {

                } else {
                    // Parses the text that setFat_BMI wrote from a float, e.g. "22.9".
                    bmi = Float.parseFloat("" + txtBMI.getText());
                    setFat_BMI(bmi, age);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Inflates the layout, caches every view reference used by the rest of the class, and swaps
     * the activity toolbar for the one in this layout.
     */
    public void getControls() {


        // Uses an inflater field from the base class; the layout params are set by hand because
        // the view is inflated with no parent.
        containerView = inflater.inflate(R.layout.bmi_layout, null);

        containerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imgGender = (ImageView) containerView.findViewById(R.id.imgGender);
        imgHight = (ImageView) containerView.findViewById(R.id.imgHeight);
        imgWeight = (ImageView) containerView.findViewById(R.id.imgWeight);
        imgNeedle = (ImageView) containerView.findViewById(R.id.imgNeedle);
        edtAge = (EditText) containerView.findViewById(R.id.etAge);
        edtHightCM = (EditText) containerView.findViewById(R.id.etHeightCM);
        edtHightFT = (EditText) containerView.findViewById(R.id.etHeightFT);
        edtHightIN = (EditText) containerView.findViewById(R.id.etHeightIN);
        edtWeightKG = (EditText) containerView.findViewById(R.id.etWeightKG);
        edtWeightLB = (EditText) containerView.findViewById(R.id.etWeightLB);
        edtWeightST = (EditText) containerView.findViewById(R.id.etWeightST);
        txtIBW = (TextView) containerView.findViewById(R.id.tvIdealWeightKG);
        txtBMI = (TextView) containerView.findViewById(R.id.tvBMI);
        txtFAT = (TextView) containerView.findViewById(R.id.tvFat);
        txtLabelBMI = (TextView) containerView.findViewById(R.id.tvBMILabel);
        txtLabelFAT = (TextView) containerView.findViewById(R.id.tvFatLabel);
        txtlabelIBW = (TextView) containerView.findViewById(R.id.tvIdealWeightLabel);
        txtLabelIBWbig = (TextView) containerView.findViewById(R.id.tvIdealWeightLB);
        view = containerView.findViewById(R.id.layCommentAndGauge);

        // The activity's own button and toolbar are hidden here and shown again in onDestroyView,
        // so both methods must change together.
        mToolbarBMI = (Toolbar) containerView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).imgBtn.setVisibility(View.GONE);

        ((MainActivity) mContext).mToolbar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setSupportActionBar(mToolbarBMI);
        mToolbarBMI.setNavigationIcon(R.drawable.ic_back);
        ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
        if (actionBar != null) {
            // The title comes from the argument stored by newInstance; getArguments is assumed
            // non-null because newInstance always sets it.
            actionBar.setTitle(getArguments().getString(TEXT_FRAGMENT));
        }


    }

    @Override
    public void changeLanguage() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, after getEvent has attached the watchers, so the restored text
        // triggers them.
        restoringPreferences();

    }

    /**
     * Undoes getControls: shows the activity button, reinstalls its toolbar as the action bar and
     * makes it visible.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).imgBtn.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setSupportActionBar(((MainActivity) mContext).mToolbar);
        ((MainActivity) mContext).mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves raw field text, empty strings included, so restoringPreferences can put back
        // exactly what was typed.
        prefManager.setDataBMI(
                edtAge.getText() + "",
                edtHightCM.getText() + "",
                edtHightFT.getText() + "",
                edtHightIN.getText() + "",
                edtWeightKG.getText() + "",
                edtWeightST.getText() + "",
                edtWeightLB.getText() + "");

        // Encodes gender as 1 for male and 2 otherwise; restoringPreferences reads 1 as male and
        // any other value as female.
        if (checkImageResource(mContext, imgGender, R.drawable.gender_m)) {
            prefManager.setbtnImageAge(1);
        } else {
            prefManager.setbtnImageAge(2);
        }

        // Encodes height units as 1 for centimetres and 2 for feet plus inches.
        if (checkImageResource(mContext, imgHight, R.drawable.btn_cm)) {
            prefManager.setbtnImageHight(1);

        } else {
            prefManager.setbtnImageHight(2);
        }

        // Encodes weight units as 1 for kg, 2 for pounds and 3 for stone plus pounds, the same
        // codes restoringPreferences checks.
        if (checkImageResource(mContext, imgWeight, R.drawable.btn_kg)) {
            prefManager.setbtnImageWeight(1);
        } else if (checkImageResource(mContext, imgWeight, R.drawable.btn_lb)) {
            prefManager.setbtnImageWeight(2);
        } else {
            prefManager.setbtnImageWeight(3);
        }

    }

    /**
     * Puts saved text back into every field, restores the gender and unit images and field
     * visibility, then recomputes all results once.
     */
    public void restoringPreferences() {

        float KG, lb, st, bmi, FT, IN, CM;
        int age = -1;
        String cm, ft, in, kg, ST, LB, Age;


        Age = prefManager.getYEAR();
        if (Age.length() > 0) {
            age = Integer.parseInt(Age);
        }

        // Setting the text fires the watchers before the images below are restored, so results
        // computed then may use the previous gender or units.
        edtAge.setText(Age);


        cm = prefManager.getCM();
        edtHightCM.setText(cm);
        if (cm.length() > 0) {
            CM = Float.parseFloat("0" + cm);
        } else {
            CM = 0;
        }
        ft = prefManager.getFT();
        edtHightFT.setText(ft);
        if (ft.length() > 0) {
            FT = Float.parseFloat("0" + ft);
        } else {
            FT = 0;
        }

        in = prefManager.getIN();
        edtHightIN.setText(in);
        if (in.length() > 0) {
            IN = Float.parseFloat("0" + in);
        } else {
            IN = 0;
        }
        kg = prefManager.getKG();
        edtWeightKG.setText(kg);
        if (kg.length() > 0) {
            KG = Float.parseFloat("0" + kg);
        } else {
            KG = 0;
        }
        ST = prefManager.getST();
        edtWeightST.setText(ST);
        if (ST.length() > 0) {
            st = Float.parseFloat("0" + ST);
        } else {
            st = 0;
        }
        LB = prefManager.getLB();
        edtWeightLB.setText(LB);
        if (LB.length() > 0) {
            lb = Float.parseFloat("0" + LB);
        } else {
            lb = 0;
        }
        // BMI is computed from all saved fields at once; fields that were empty contribute 0.
        bmi = getBMIKg_ST_LB_FTINCM(KG, st, lb, FT, IN, CM);
        // Any stored value other than 1 shows the female image, and that image becomes the gender
        // that later calculations read.
        if (prefManager.getCHECKAGE() == 1) {
            imgGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_m));
        } else {
            imgGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_f));
        }
        // Shows only the height fields for the restored unit, keeping the rule that cm and feet
        // plus inches are never visible together.
        if (prefManager.getCHECKHIGHT() == 1) {
            imgHight.setImageDrawable(getResources().getDrawable(R.drawable.btn_cm));
            edtHightCM.setVisibility(View.VISIBLE);
            edtHightFT.setVisibility(View.GONE);
            edtHightIN.setVisibility(View.GONE);
        } else {
            imgHight.setImageDrawable(getResources().getDrawable(R.drawable.btn_ft_in));
            edtHightCM.setVisibility(View.GONE);
            edtHightFT.setVisibility(View.VISIBLE);
            edtHightIN.setVisibility(View.VISIBLE);
        }
        // Codes 1 and 2 show a single weight field; any other code shows both stone and pounds.
        int checkImageWeight = prefManager.getCHECKWEIGHT();

        if (checkImageWeight == 1) {
            imgWeight.setImageDrawable(getResources().getDrawable(R.drawable.btn_kg));
            edtWeightKG.setVisibility(View.VISIBLE);
            edtWeightLB.setVisibility(View.GONE);
            edtWeightST.setVisibility(View.GONE);
        } else if (checkImageWeight == 2) {
            imgWeight.setImageDrawable(getResources().getDrawable(R.drawable.btn_lb));
            edtWeightKG.setVisibility(View.GONE);
            edtWeightLB.setVisibility(View.VISIBLE);
            edtWeightST.setVisibility(View.GONE);
        } else {
            imgWeight.setImageDrawable(getResources().getDrawable(R.drawable.btn_st_lb));
            edtWeightKG.setVisibility(View.GONE);
            edtWeightLB.setVisibility(View.VISIBLE);
            edtWeightST.setVisibility(View.VISIBLE);
        }
        // These final calls run after the images are restored, so BMI, fat and ideal weight match
        // the saved gender and units.
        setFat_BMI(bmi, age);
        setIBW(CM, FT, IN);

    }

    /**
     * Opens a picker whose choices depend on type: male or female for the age string, CM or FT+IN
     * for height, and KG, LB or ST+LB for weight.
     */
    public void showdialogOption(final String type) {


        // Takes a snapshot of BMI, age and height now, because a gender change only needs to
        // re-run the displays with these values.
        float weightKG = 0, weightST = 0, weightLB = 0, bmi = 0, FT = 0, IN = 0, CM = 0;
        if (edtWeightST.getText().length() > 0) {
            weightST = Float.parseFloat("0" + edtWeightST.getText());
        }
        if (edtWeightLB.getText().length() > 0) {
            weightLB = Float.parseFloat("0" + edtWeightLB.getText());
        }
        if (edtWeightKG.getText().length() > 0) {
            weightKG = Float.parseFloat("0" + edtWeightKG.getText());
        }
        if (edtHightFT.getText().length() > 0) {
            FT = Float.parseFloat("0" + edtHightFT.getText());
        }
        if (edtHightIN.getText().length() > 0) {
            IN = Float.parseFloat("0" + edtHightIN.getText());
        }
        if (edtHightCM.getText().length() > 0) {
            CM = Float.parseFloat("0" + edtHightCM.getText());
        }
        bmi = getBMIKg_ST_LB_FTINCM(weightKG, weightST, weightLB, FT, IN, CM);

        int age = -1;
        if (edtAge.length() > 0) {
            age = Integer.parseInt("" + edtAge.getText());
        }
        final int finalAge = age;
        final float finalBmi = bmi;
        final float finalCm = CM;
        final float finalFt = FT;
        final float finalIn = IN;
        // requestFeature must be called before setContentView, which is why the window is
        // configured before the layout is set.
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));


        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.bmi_dialog_option, null, false);
        dialog.setContentView(view);

        final CheckedTextView ck1, ck2, ck3;

        ck1 = (CheckedTextView) view.findViewById(R.id.text1);
        ck2 = (CheckedTextView) view.findViewById(R.id.text2);
        ck3 = (CheckedTextView) view.findViewById(R.id.text3);


        // Clicking the option that is already checked only closes the dialog; otherwise that
        // option becomes the only checked one before the change is applied.
        ck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ck1.isChecked()) {
                    dialog.dismiss();
                } else {
                    ck1.setChecked(true);
                    ck2.setChecked(false);
                    ck3.setChecked(false);
                    // Changing gender only swaps the image, which is the gender state, then
                    // redraws fat and ideal weight from the snapshot.
                    if (type.equals(getString(R.string.age))) {
                        imgGender.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_m));
                        setFat_BMI(finalBmi, finalAge);
                        setIBW(finalCm, finalFt, finalIn);
                    }
                    if (type.equals(getString(R.string.height))) {
                        imgHight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_cm));
                        edtHightCM.setVisibility(View.VISIBLE);
                        edtHightIN.setVisibility(View.GONE);
                        edtHightFT.setVisibility(View.GONE);
                        // Clearing all height fields fires their watchers, so results drop to "?"
                        // until a height is entered in the new unit.
                        edtHightCM.setText("");
                        edtHightFT.setText("");
                        edtHightIN.setText("");
                    }
                    // Switching to kg clears all weight fields, because their values were entered
                    // in the old units.
                    if (type.equals(getString(R.string.weight))) {
                        imgWeight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_kg));
                        edtWeightKG.setVisibility(View.VISIBLE);
                        edtWeightLB.setVisibility(View.GONE);
                        edtWeightST.setVisibility(View.GONE);
                        edtWeightKG.setText("");
                        edtWeightLB.setText("");
                        edtWeightST.setText("");
                    }
                    dialog.dismiss();
                }

            }
        });
        // Second choice: female for gender, feet plus inches for height, pounds alone for weight,
        // with the same clearing rules as the first choice.
        ck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ck2.isChecked()) {
                    dialog.dismiss();
                } else {
                    ck1.setChecked(false);
                    ck2.setChecked(true);
                    ck3.setChecked(false);
                    if (type.equals(getString(R.string.age))) {
                        imgGender.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gender_f));
                        setFat_BMI(finalBmi, finalAge);
                        setIBW(finalCm, finalFt, finalIn);
                    }
                    if (type.equals(getString(R.string.height))) {
                        imgHight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_ft_in));
                        edtHightCM.setVisibility(View.GONE);
                        edtHightFT.setVisibility(View.VISIBLE);
                        edtHightIN.setVisibility(View.VISIBLE);
                        edtHightCM.setText("");
                        edtHightFT.setText("");
                        edtHightIN.setText("");
                    }
                    if (type.equals(getString(R.string.weight))) {
                        imgWeight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_lb));
                        edtWeightKG.setVisibility(View.GONE);
                        edtWeightLB.setVisibility(View.VISIBLE);
                        edtWeightST.setVisibility(View.GONE);
                        edtWeightKG.setText("");
                        edtWeightLB.setText("");
                        edtWeightST.setText("");
                    }

                    dialog.dismiss();
                }

            }
        });
        // The third choice is shown only for weight, so this handler sets the stone plus pounds
        // mode without checking type.
        ck3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ck3.isChecked()) {
                    dialog.dismiss();
                } else {
                    ck1.setChecked(false);
                    ck2.setChecked(false);
                    ck3.setChecked(true);
                    // Both pound and stone fields are shown because this mode adds them together.
                    imgWeight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_st_lb));
                    edtWeightKG.setVisibility(View.GONE);
                    edtWeightLB.setVisibility(View.VISIBLE);
                    edtWeightST.setVisibility(View.VISIBLE);
                    edtWeightKG.setText("");
                    edtWeightST.setText("");
                    edtWeightLB.setText("");
                    dialog.dismiss();

                }

            }
        });
        // The male option is checked when the gender image is the male drawable and female
        // otherwise, so exactly one option starts checked.
        if (type.equals(getString(R.string.age))) {
            ck3.setVisibility(View.GONE);
            ck1.setText(getString(R.string.male));
            ck2.setText(getString(R.string.female));

            if (checkImageResource(mContext, imgGender, R.drawable.gender_m)) {

                ck1.setChecked(true);
            } else {

                ck2.setChecked(true);
            }

        }
        // The unit labels are literal text, while the gender labels come from string resources.
        if (type.equals(getString(R.string.height))) {
            ck3.setVisibility(View.GONE);
            ck1.setText("CM");
            ck2.setText("FT+IN");
            if (checkImageResource(mContext, imgHight, R.drawable.btn_cm)) {
                ck1.setChecked(true);
            } else {
                ck2.setChecked(true);
            }
        }
        // If the weight image matches none of the three drawables, no option starts checked.
        if (type.equals(getString(R.string.weight))) {
            ck3.setText("ST+LB");
            ck1.setText("KG");
            ck2.setText("LB");
            if (checkImageResource(mContext, imgWeight, R.drawable.btn_kg)) {
                ck1.setChecked(true);
            } else if (checkImageResource(mContext, imgWeight, R.drawable.btn_lb)) {
                ck2.setChecked(true);
            } else if (checkImageResource(mContext, imgWeight, R.drawable.btn_st_lb)) {
                ck3.setChecked(true);
            }
        }

        dialog.show();


    }


    /**
     * Converts height to inches, where centimetres times 0.3937 plus 12 per foot plus inches, and
     * applies a base of 50 (male) or 45.5 (female) plus 2.3 per inch over 60. For example 175 cm
     * gives 68.8975 inches and a male result of 50 + 2.3 × 8.8975 = 70.46, rounded to 70.5.
     */
    public float getIBWCM_FTIN(float CM, float hightFT, float hightIN, String gender) {
        //CM and FT+IN to inches
        float inch = (float) (CM * 0.3937 + (hightFT * 12) + hightIN);
        float IBW;
        // Any gender string other than the male one uses the female base.
        if (gender.equals(mContext.getString(R.string.male))) {
            IBW = (float) (50 + 2.3 * (inch - 60));
        } else {
            IBW = (float) (45.5 + 2.3 * (inch - 60));
        }

        // The comma is replaced because DecimalFormat follows the locale's decimal separator,
        // which Float.valueOf cannot parse.
        return Float.valueOf(decimalFormat.format(IBW).replace(",", "."));

    }

    /**
     * Divides kilograms by height in metres squared: 70 kg and 175 cm give 70 / 3.0625 = 22.857,
     * returned as 22.9.
     */
    public float getBMIKG_CM(float weighKG, float hightCM) {
        float BMI = 0, mH = 0;
        // A height of zero or less returns 0, which setFat_BMI treats as no result.
        if (hightCM <= 0) {
            BMI = 0;
        } else {
            mH = hightCM / 100;
            BMI = weighKG / (mH * mH);
        }
        return Float.valueOf(decimalFormat.format(BMI).replace(",", "."));
    }

    /**
     * Sums every weight input into kilograms (stone divided by 0.1575, pounds times 0.4536) and
     * every height input into centimetres (inches times 2.54). For example 10 st and 5 lb give
     * 63.49 + 2.27 = 65.76 kg. Callers pass 0 for units not in use.
     */
    public float getBMIKg_ST_LB_FTINCM(float kg, float weightST, float weightLB, float hightFT, float hightIN, float CM) {
        //KG+ST+LB to KG
        float weightKG = (float) (kg + weightST / 0.1575 + weightLB * 0.4536);
        //FT+IN to CM
        float hightInch = (hightFT * 12 + hightIN);
        float hightCM = (float) (CM + hightInch * 2.54);
        return getBMIKG_CM(weightKG, hightCM);
    }

    /**
     * For BMI 22.9, age 30 and male: 27.48 + 6.9 - 10.8 - 5.4 = 18.18, returned as 18.2.
     */
    public float getFAT(float BMI, int age, String gender) {
        int gen = 0;
        if (gender.equals(getString(R.string.male))) {
            gen = 1;
        }
        // FAT percent = (1.20 x BMI) + (0.23 x AGE) - (10.8 x SEX) - 5.4, SEX is 1 for male and 0 for female

        float FAT = (float) ((1.20 * BMI) + (0.23 * age) - (10.8 * gen) - 5.4);
        return Float.valueOf(decimalFormat.format(FAT).replace(",", "."));

    }

    /**
     * Shows BMI with a needle and colour band when it lies strictly between 0 and 50, then shows
     * fat when age and BMI allow it. Otherwise the BMI and fat views read "?" in grey.
     */
    public void setFat_BMI(float bmi, int age) {
        float FAT = 0;


        if (bmi > 0 && bmi < 50) {
            txtBMI.setText(bmi + "");
            // The needle fraction is rounded to one decimal, so it moves in steps of a tenth of
            // the scale; 22.9 / 50 = 0.458 gives 0.5.
            float percent = Float.valueOf(decimalFormat.format(bmi / 50).replace(",", "."));

            // The offset is the fraction of the gauge width minus the space the gauge leaves on
            // screen: a 1000 px gauge on a 1080 px screen at 0.5 gives 500 - 80 = 420.
            int position = (int) (getSizeView(view) * percent - (getScreenWidth() -
                    getSizeView(view)));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgNeedle.getLayoutParams();
            params.setMargins(position, 0, 0, 0);
            imgNeedle.setLayoutParams(params);
            // Bands below 18.5 show the under comment, 18.5 to under 25 the ok comment, and 25 up
            // the over comment; colours run red, orange, yellow, green, then back up to dark red
            // from 40.
            if (bmi < 16) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Red));
                txtLabelIBWbig.setText(getString(R.string.comment_under));
            } else if (bmi >= 16 && bmi < 17) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Orange));
                txtLabelIBWbig.setText(getString(R.string.comment_under));
            } else if (bmi >= 17 && bmi < 18.5) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Yellow));
                txtLabelIBWbig.setText(getString(R.string.comment_under));
            } else if (bmi >= 18.5 && bmi < 25) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Green));
                txtLabelIBWbig.setText(getString(R.string.comment_ok));
            } else if (bmi >= 25 && bmi < 30) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Yellow));
                txtLabelIBWbig.setText(getString(R.string.comment_over));
            } else if (bmi >= 30 && bmi < 35) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Orange));
                txtLabelIBWbig.setText(getString(R.string.comment_over));
            } else if (bmi >= 35 && bmi < 40) {
                setColorBMIFAT(mContext.getResources().getColor(R.color.Red));
                txtLabelIBWbig.setText(getString(R.string.comment_over));
            } else {
                setColorBMIFAT(mContext.getResources().getColor(R.color.RedDark));
                txtLabelIBWbig.setText(getString(R.string.comment_over));
            }
        } else {
            // Out-of-range BMI, including 0 from missing height or weight, resets the big label to
            // its default text.
            txtBMI.setText("?");
            txtFAT.setText("?");
            txtLabelIBWbig.setText(getString(R.string.labelidealweight));
            setColorBMIFAT(mContext.getResources().getColor(R.color.GreyHint));

        }
        // An age of -1 means the age field is empty, and a BMI of 0 means it is unknown. FAT then
        // stays 0 and falls through to "?".
        if (age >= 0 && bmi > 0) {
            if (checkImageResource(mContext, imgGender, R.drawable.gender_m)) {
                FAT = getFAT(bmi, age, getString(R.string.male));
            } else {
                FAT = getFAT(bmi, age, getString(R.string.female));
            }
        }

        // Only percentages strictly between 0 and 100 are shown; 0 also covers the case where age
        // or BMI was missing.
        if (FAT > 0 && FAT < 100) {

            txtFAT.setText(FAT + "%");
        } else {

            txtFAT.setText("?");
            txtFAT.setTextColor(mContext.getResources().getColor(R.color.GreyHint));
            txtLabelFAT.setTextColor(mContext.getResources().getColor(R.color.GreyHint));
        }

    }


    /**
     * Applies one colour to the BMI, fat and comment views so the band colour is consistent across
     * them.
     */
    public void setColorBMIFAT(int color) {
        txtFAT.setTextColor(color);
        txtBMI.setTextColor(color);
        txtLabelFAT.setTextColor(color);
        txtLabelBMI.setTextColor(color);
        txtLabelIBWbig.setTextColor(color);
    }


    /**
     * Height comes either as centimetres or as feet plus inches, the others being 0; the gender
     * comes from the image button.
     */
    public void setIBW(float cm, float ft, float in) {
        float ibwKG = 0;
        if (checkImageResource(mContext, imgGender, R.drawable.gender_m)) {
            ibwKG = getIBWCM_FTIN(cm, ft, in, mContext.getString(R.string.male));
        } else {
            ibwKG = getIBWCM_FTIN(cm, ft, in, mContext.getString(R.string.female));
        }
        // A missing or very short height makes the formula negative (0 inches gives 50 - 138 = -88
        // for male), so only positive results are shown.
        if (ibwKG > 0) {
            txtIBW.setText(ibwKG + "Kg");
            txtIBW.setTextColor(mContext.getResources().getColor(R.color.Green));
            txtlabelIBW.setTextColor(mContext.getResources().getColor(R.color.Green));
        } else {
            txtIBW.setText("?");
            txtIBW.setTextColor(mContext.getResources().getColor(R.color.GreyHint));
            txtlabelIBW.setTextColor(mContext.getResources().getColor(R.color.GreyHint));
        }

    }

    /**
     * Returns true only when the view has a drawable whose ConstantState is the same object as
     * that of the given resource loaded now; it is false for a null context, view or drawable.
     */
    public boolean checkImageResource(Context ctx, ImageView imageView, int imageResource) {
        boolean result = false;

        if (ctx != null && imageView != null && imageView.getDrawable() != null) {
            Drawable.ConstantState constantState;
            // From Lollipop the themed overload is used to load the resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                constantState = ctx.getResources().getDrawable(imageResource, ctx.getTheme()).getConstantState();
            } else {
                constantState = ctx.getResources().getDrawable(imageResource).getConstantState();
            }

            // Compares by reference, not by equals, so the match depends on both drawables sharing
            // one ConstantState.
            if (imageView.getDrawable().getConstantState() == constantState) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Measures the view with no size limit, so the result is the width the view asks for, which
     * can differ from its laid-out width.
     */
    public int getSizeView(View v) {

        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = v.getMeasuredWidth();

        return width;
    }

    /**
     * Reads the width from the system display metrics rather than from this fragment's window.
     */
    public int getScreenWidth() {

        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
