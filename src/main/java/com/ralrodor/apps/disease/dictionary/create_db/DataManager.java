package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Helper for the "diseases" database, with a separate file per language passed through lang.
 */
public class DataManager extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "diseases";
    private static final int DATABASE_VERSION = 1;

    public DataManager(Context context,String lang) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION,lang);
    }

    /**
     * Only the name is stored, so id and detail are ignored and the row id comes from the
     * database. Returns that row id as an int, or -1 when the insert fails. The database is closed
     * after every call.
     */
    public synchronized int addNewItem(int id, String name, String detail){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        long result = db.insert("diseases", "id", contentValues);
        if(result == -1)
            Log.e("demo.user","error"+name);
        try {
            db.close();
        }
        catch (Exception e) {}
        return (int)result;
    }

}
