/*
 * Reads the disease_input asset database, which lists the pages to process for each language, and
 * returns its rows as Diseases objects.
 */
package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ReadDBAsset extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "disease_input";
    private static final int DATABASE_VERSION = 1;

    public ReadDBAsset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, "");
    }

    /**
     * Reads distinct name/link pairs from table lang_ plus the given code. The first pass runs
     * before the cursor is on a row, so its read throws and the catch ignores it. Each row is then
     * read after a successful moveToNext, and an empty table gives an empty list.
     */
    public ArrayList<Diseases> getAllDiseases(String lang) {
        ArrayList<Diseases> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT name,link FROM lang_" + lang, null);
        do {
            try {
                Diseases item = new Diseases(cursor.getString(0), cursor.getString(1));
                list.add(item);
            } catch (Exception e) {
            }
        }
        while (cursor.moveToNext());
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Inserts name and detail into the medical table. A failure is only logged, and the database
     * is closed afterwards.
     */
    public synchronized void addNewItem(int id, String name, String detail) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("detail", detail);
        long result = db.insert("medical", "id", contentValues);
        if (result == -1) Log.e("demo.user", "error" + name);
        try {
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Name and link of one input row. getAllDiseases does not set id.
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
