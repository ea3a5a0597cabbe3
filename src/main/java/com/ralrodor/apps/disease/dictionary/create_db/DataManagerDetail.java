/*
 * Writes one detail row per disease into the diseases_detail asset database for the language given
 * to the constructor.
 */
package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataManagerDetail extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "diseases_detail";
    private static final int DATABASE_VERSION = 1;

    public DataManagerDetail(Context context,String lang) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION,lang);
    }

    /**
     * Stores the id, name and HTML detail. MainProcessData passes the row id returned by
     * DataManager.addNewItem, so a name row and its detail row share an id. A failed insert is
     * only logged, and the database is closed after every call.
     */
    public synchronized void addNewItem(int id, String name, String detail){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("detail", detail);
        long result = db.insert("diseases", null, contentValues);
        if(result == -1)
            Log.e("demo.user","error"+name);
        try {
            db.close();
        }
        catch (Exception e) {}
    }

}
