package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Source of name/link pairs, one table per language. It is opened with an empty lang.
 */
public class ReadDBAsset extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "disease_input";
    private static final int DATABASE_VERSION = 1;

    public ReadDBAsset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, "");
    }

    public ArrayList<Diseases> getAllDiseases(String lang) {
        ArrayList<Diseases> localArrayList = new ArrayList<>();
        SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
        // For example, "sv" reads table lang_sv. DISTINCT drops duplicate name/link pairs.
        Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT DISTINCT name,link FROM lang_" + lang, null);
        // The first pass runs while the cursor is before the first row, so that read throws and is
        // skipped. Every row is still read once, and an empty table yields an empty list.
        do {
            try {
                Diseases item = new Diseases(localCursor.getString(0), localCursor.getString(1));
                localArrayList.add(item);
            } catch (Exception e) {
            }
        }
        while (localCursor.moveToNext());
        localCursor.close();
        localSQLiteDatabase.close();
        return localArrayList;
    }

    /**
     * Writes name and detail to table "medical". id is ignored.
     */
    public synchronized void addNewItem(int id, String name, String detail) {
        SQLiteDatabase localSQLiteDatabase = this.getWritableDatabase();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("name", name);
        localContentValues.put("detail", detail);
        long result = localSQLiteDatabase.insert("medical", "id", localContentValues);
        if (result == -1) Log.e("demo.user", "error" + name);
        try {
            localSQLiteDatabase.close();
        } catch (Exception localException) {
        }
    }

    /**
     * id is never set by this class.
     */
    public static class Diseases {
        public String name;
        public String link;
        public int id;

        public Diseases(String name, String link) {
            this.name = name;
            this.link = link;
        }
    }
}
