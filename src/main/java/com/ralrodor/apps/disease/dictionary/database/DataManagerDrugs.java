/*
 * Reads and updates rows of the drug table in a prepackaged SQLite database; the database name and
 * the table name come from the ConfigObject held by MainActivity. Each method opens the database
 * through the helper, runs one query or update, then closes the cursor and the database, so no
 * connection is held between calls and they can be made in any order. updateViewed and
 * updateFavorite stamp rows with the current Unix time in seconds, and the *Time list methods sort
 * on those stamps, newest first. The list methods map rows into DiseasesObject items the same way,
 * and SortArrayList orders such lists by name.
 */
package com.ralrodor.apps.disease.dictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;
import java.util.Comparator;

public class DataManagerDrugs extends SQLiteAssetHelper {
    // database version
    private static final int DATABASE_VERSION = 1;
    /**
     * Holds the database file name and the drug table name. Both constructors set it from
     * MainActivity, and every query here builds its table name from it.
     */
    private ConfigObject mConfig;

    /**
     * The context must be a MainActivity, because it is cast to read the config. SQLiteAssetHelper
     * opens the database named in that config, copying it from the app's assets the first time it
     * is used.
     */
    public DataManagerDrugs(Context context) {

        super(context,
                ((MainActivity) context).getmConfig().getDbName(),
                null, DATABASE_VERSION);
        mConfig = ((MainActivity) context).getmConfig();

    }

    /**
     * Works like the other constructor but opens the database named by dataPath. The table name
     * still comes from MainActivity's config, so the context must still be a MainActivity.
     */
    public DataManagerDrugs(Context context, String dataPath) {

        super(context,
                dataPath,
                null, DATABASE_VERSION);
        mConfig = ((MainActivity) context).getmConfig();
    }

    /**
     * Sets viewed to 1 and time_view to the current Unix seconds. No method in this class sets
     * viewed back to 0, so a row stays in getAllViewed once it has been viewed. Each later call
     * for the same id moves it to the front of getAllViewedTime.
     */
    public void updateViewed(int id) {
        String sql = "update " + mConfig.getTbDrug() + " set viewed=" + 1 + "," +
                "time_view=strftime('%s','now')" + " where id=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();

    }

    /**
     * Returns an item with the id, name and summary (as the description) for the given id. If no
     * row matches, it returns a fresh, unfilled DiseasesObject. The favorites column is selected
     * but not copied onto the item.
     */
    public DiseasesObject getDiseasesById(Context mContext, int idDiseases) {
        DiseasesObject item = new DiseasesObject();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where id = " + idDiseases
                , null);

        // The first pass runs while the cursor is still before the first row, so the reads throw
        // and the exception is swallowed. moveToNext then lands on the matching row and the second
        // pass fills the item. With no match, moveToNext returns false and the loop ends.
        do {
            try {
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setDesciption(cursor.getString(2));
            } catch (Exception e) {
            }

        } while (cursor.moveToNext());
        cursor.close();
        db.close();
        return item;
    }

    /**
     * Reads the detail column from the table literally named drugs, whatever the config names. It
     * goes through the same swallow-then-advance loop as getDiseasesById and returns null when no
     * row matches.
     */
    public String getDetailById(Context mContext, int idDiseases) {
        String detail = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT detail from drugs  where id = " + idDiseases
                , null);

        do {
            try {
                detail = cursor.getString(0);

            } catch (Exception e) {
            }

        } while (cursor.moveToNext());
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return detail;

    }

    /**
     * Returns true only when a row with this id exists and its favorites value is exactly 1. A
     * missing row, 0 or any other value gives false.
     */
    public boolean isFavorite(String table, int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT id,favorites FROM " + mConfig.getTbDrug() + " where id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        boolean isCheck = false;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(1) == 1) {
                    isCheck = true;
                } else {
                    isCheck = false;
                }

            }
        }
        try {
            cursor.close();
        } catch (Exception ex) {

        }
        db.close();
        return isCheck;
    }

    /**
     * Sets favorites to 1 or 0 and stamps time_favorites on both setting and clearing, so
     * getAllFavouritesTime orders rows by when their flag last changed. For example,
     * updateFavorite(7, true) runs: update <table> set favorites =
     * 1,time_favorites=strftime('%s','now') where id=7.
     */
    public void updateFavorite(int id, boolean isFavorites) {
        String favorite = "favorites = " + (isFavorites ? 1 : 0) + ",";
        String sql = "update " + mConfig.getTbDrug() + " set "
                + favorite + "time_favorites=" + "strftime('%s','now')" + " where id=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();

    }

    /**
     * Returns the content column that updateContent writes. The result is an empty string when no
     * row matches, or null when the column is NULL.
     */
    public String getDetaiById(int id) {
        String detail = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT content from " + mConfig.getTbDrug() + " where id = " + id;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            detail = cursor.getString(0);
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();

        return detail;
    }

    /**
     * Returns the stored bookmark text. The result is an empty string when the row is missing, or
     * null when the column is NULL.
     */
    public String getBookMarkById(int id) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT bookmark from " + mConfig.getTbDrug() + " where id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();

        return result;
    }

    /**
     * Binds the id as a parameter and writes the bookmark through ContentValues. Storing an empty
     * string removes the row from getAllBookmark. Storing null removes it too, because NULL <> ''
     * is not true in SQLite.
     */
    public void updateBookMark(int id, String bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);
        db.update(mConfig.getTbDrug(), values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Replaces only the content column read by getDetaiById. Flags, bookmark and timestamps are
     * left unchanged.
     */
    public void updateContent(int id, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", content);
        db.update(mConfig.getTbDrug(), values, "id = ?", new String[]{String.valueOf(id)});
        db.close();

    }

    /**
     * Lists every row in table order, with name and summary trimmed. An empty table gives an empty
     * list. Each name must be non-null because it is trimmed without a check. A NULL summary is
     * passed through as null.
     */
    public ArrayList<DiseasesObject> getAllDiseases() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Uses the same mapping as getAllDiseases, sorted by time_view descending. Rows that were
     * never viewed have a NULL time_view, and SQLite places NULLs after all stamped rows in a
     * descending sort.
     */
    public ArrayList<DiseasesObject> getAllDiseasesTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Returns only rows whose favorites is 1, in table order. Each item is tagged with type 1,
     * whereas the terminology helper tags its favorites with 2.
     */
    public ArrayList<DiseasesObject> getAllFavourites() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where favorites = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                question.setType(1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Returns favorites ordered by time_favorites, most recently changed first. Unlike
     * getAllFavourites, these items get no type tag.
     */
    public ArrayList<DiseasesObject> getAllFavouritesTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where favorites = 1 ORDER BY time_favorites DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Returns rows whose bookmark is a non-empty string. NULL bookmarks are also left out, because
     * the comparison with NULL is not true. Items are tagged with type 1, as in getAllFavourites.
     */
    public ArrayList<DiseasesObject> getAllBookmark() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where bookmark <> ''";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                question.setType(1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Returns every row that has been passed to updateViewed, in table order.
     */
    public ArrayList<DiseasesObject> getAllViewed() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where viewed = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Returns viewed rows with the largest time_view first. Stamps have a resolution of one
     * second, so two rows viewed within the same second tie.
     */
    public ArrayList<DiseasesObject> getAllViewedTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDrug() + " where viewed = 1 ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() : cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);
                list.add(question);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        db.close();
        return list;
    }

    /**
     * Orders items by name with String.compareTo, which is case-sensitive: "Zebra" sorts before
     * "apple" because uppercase letters have lower code values. Both names must be non-null, or
     * compare throws NullPointerException.
     */
    public static class SortArrayList implements Comparator<DiseasesObject> {

        @Override
        public int compare(DiseasesObject old, DiseasesObject curr) {
            String storedNameOfDestination = old.getName();
            String currDestinationName = curr.getName();
            return storedNameOfDestination.compareTo(currDestinationName);
        }
    }
}
