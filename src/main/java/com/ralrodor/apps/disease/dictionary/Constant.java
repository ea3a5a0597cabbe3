/*
 * Holds app-wide settings: ad switches and unit ids, parallel language lists, and static helpers
 * that read and write values in shared preferences. Font size is kept in the "disease_dic" file,
 * while rating, ad-click, locale and first-setup values share the "medical_videos" file. Each
 * setter commits synchronously, so a getter called right after it sees the new value.
 */
package com.ralrodor.apps.disease.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {

    public static final boolean isShowAd = true;
    public static final String banner_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";
    public static final String full_ad_unit_id = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Codes and display names are comma-separated in the same order, 17 of each, so the i-th code
     * pairs with the i-th name; for example, index 1 pairs ru with Русский.
     */
    public static final String language_code = "en,ru,de,pt,fr,es,vi,ca,cs,da,ms,no,ro,sl,sr,sv,te";
    public static final String language_name = "English,Русский,Deutsch,Português,français,español,Tiếng Việt,català,čeština,dansk,bahasa Melayu,Norsk,Română,slovenščina,српски језик\t,svenska,తెలుగు";



    public static int checkFontsize(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(
                "disease_dic", Context.MODE_PRIVATE);

        // Returns 15 until setFontsize has stored a value.
        int result = prefs.getInt("fontsize", 15);
        return result;
    }

    public static void setFontsize(Context mContext, int value) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("disease_dic", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedpreferences.edit();

        editor.putInt("fontsize", value);
        // commit writes to disk before returning, unlike apply.
        editor.commit();
    }

    /**
     * These flags are only ever set to true; no method in this class clears them, so isRated,
     * IsClickAds and isFirstSetup stay true once set.
     */
    public static void setIsRated(Context mContext){
        SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isRated",true);
        editor.commit();
    }

    public static boolean isRated(Context mContext){
        return mContext.getSharedPreferences("medical_videos",Context.MODE_PRIVATE).getBoolean("isRated",false);
    }

    public static void setIsClickAds(Context mContext){
        SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isClickedAds",true);
        editor.commit();
    }

    public static boolean IsClickAds(Context mContext){
        return mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE).getBoolean("isClickedAds",false);
    }

    public static String getLocale(Context mContext){
        // Falls back to "en" until setLocale runs; UILApplication reads this value at startup.
        String result = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE).getString("locale","en");
        return result;
    }

    public static void setLocale(Context mContext,String locale){
        SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("locale", locale);
        editor.commit();
    }

    public static void setFirstSetup(Context mContext){
        SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("first_setup", true);
        editor.commit();
    }

    public static boolean isFirstSetup(Context mContext){
        return mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE).getBoolean("first_setup",false);
    }
}
