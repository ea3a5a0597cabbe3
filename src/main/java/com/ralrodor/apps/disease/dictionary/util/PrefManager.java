/*
 * Wraps the private "medical_videos" SharedPreferences file. It holds a first-launch flag, seven
 * strings that setDataBMI writes under the keys year, cm, ft, in, kg, st and lb, and three int
 * values for the age, height and weight buttons. One Editor is made in the constructor and reused,
 * and each setter commits synchronously. Getters return fixed defaults when a key was never
 * written.
 */
package com.ralrodor.apps.disease.dictionary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Sharedpref file name
    private final String PREF_NAME = "medical_videos";
    // All Shared Preferences Keys
    private final String YEAR = "year";
    private final String CM = "cm";
    private final String FT = "ft";
    private final String IN = "in";
    private final String KG = "kg";
    private final String ST = "st";
    private final String LB = "lb";
    private final String CHECKAGE = "checkAge";
    private final String CHECKHIGHT = "checkhight";
    private final String CHECKWEIGHT = "checkweight";
    // All Shared Preferences Keys
    private final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Every setter shares this editor, and each commit writes whatever puts are pending on it,
        // blocking until the write finishes.
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    /**
     * All seven values go into a single commit, so they are stored together or not at all.
     */
    public void setDataBMI(String year,String cm,String ft,String in,String kg,String st,String lb) {
        editor.putString(YEAR,year);
        editor.putString(CM,cm);
        editor.putString(FT,ft);
        editor.putString(IN,in);
        editor.putString(KG,kg);
        editor.putString(ST,st);
        editor.putString(LB,lb);
        editor.commit();
    }
    public void setbtnImageAge(int chkAge) {
        editor.putInt(CHECKAGE,chkAge);
        editor.commit();
    }
    public void setbtnImageHight(int chkHight) {
        editor.putInt(CHECKHIGHT,chkHight);
        editor.commit();
    }
    public void setbtnImageWeight(int chkWeight) {
        editor.putInt(CHECKWEIGHT,chkWeight);
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public String getYEAR() {
        // String fields that were never stored read as the empty string.
        return pref.getString(YEAR, "");
    }
    public String getCM() {
        return pref.getString(CM, "");
    }
    public String getFT() {
        return pref.getString(FT, "");
    }
    public String getIN() {
        return pref.getString(IN, "");
    }
    public String getKG() {
        return pref.getString(KG, "");
    }
    public String getST() {
        return pref.getString(ST, "");
    }
    public String getLB() {
        return pref.getString(LB, "");
    }
    public int getCHECKAGE() {
        // -1 is returned when nothing has been stored for the key.
        return pref.getInt(CHECKAGE, -1);
    }
    public int getCHECKHIGHT() { return pref.getInt(CHECKHIGHT, -1); }
    public int getCHECKWEIGHT() {
        return pref.getInt(CHECKWEIGHT, -1);
    }
}
