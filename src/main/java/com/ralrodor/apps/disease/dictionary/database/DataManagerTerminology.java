/*
 * Reads and updates rows of the terminology table in a prepackaged SQLite database, using the
 * database and table names from MainActivity's ConfigObject. Each call opens the database, runs
 * one statement, then closes the cursor and the database. updateViewed and updateFavorite stamp
 * rows with Unix seconds, and the *Time lists sort on those stamps. The untimed list methods
 * select no summary column, so their items carry only id, name and the favorite flag. The
 * favorites and bookmark lists tag their items with type 2.
 */
package com.ralrodor.apps.disease.dictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;

public class DataManagerTerminology extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * Supplies the database name and the terminology table name. Both constructors read it from
     * MainActivity.
     */
    private ConfigObject mConfig;

    /**
     * The context must be a MainActivity for the casts to succeed. The configured database is
     * opened, or copied from assets by SQLiteAssetHelper on first use.
     */
    public DataManagerTerminology(Context context) {

        super(context,
                ((MainActivity) context).getmConfig().getDbName(),
                null, DATABASE_VERSION);
        mConfig = ((MainActivity) context).getmConfig();

    }

    /**
     * Opens the database named by dataPath instead of the configured name. The table name still
     * comes from MainActivity's config.
     */
    public DataManagerTerminology(Context context, String dataPath) {

        super(context,
                dataPath,
                null, DATABASE_VERSION);
        mConfig = ((MainActivity) context).getmConfig();
    }

    /**
     * Reads detail from the table literally named terminology. The first pass runs before the
     * first row, so it throws and the exception is ignored; moveToNext then reaches the match.
     * With no match, the method returns null.
     */
    public String getDetailById(Context mContext, int idDiseases) {
        String detail = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT detail from terminology  where id = " + idDiseases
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
     * Fills only the id and name. No description or favorite flag is set. When no row matches, it
     * returns an unfilled DiseasesObject.
     */
    public DiseasesObject getDiseasesById(Context mContext, int idDiseases) {
        DiseasesObject item = new DiseasesObject();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,name,favorites from "
                + mConfig.getTbTerminology() + " where id = " + idDiseases, null);

        // Uses the same swallow-then-advance loop as getDetailById: the read before the first row
        // fails silently, and the one after moveToNext succeeds.
        do {
            try {
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
            } catch (Exception e) {
            }
        } while (cursor.moveToNext());

        cursor.close();
        db.close();
        return item;
    }


    /**
     * Returns true only when the row exists and its favorites value is exactly 1. A missing row or
     * any other value gives false.
     */
    public boolean isFavorite(String table, int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT id,favorites FROM "
                + mConfig.getTbTerminology() + " where id = " + id;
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
     * Stamps time_favorites on both setting and clearing. For example, updateFavorite(3, false)
     * runs: update <table> set favorites = 0,time_favorites=strftime('%s','now') where id=3.
     */
    public void updateFavorite(int id, boolean isFavorites) {
        String favorites = "favorites = " + (isFavorites ? 1 : 0) + ",";
        String sql = "update " + mConfig.getTbTerminology() + " set "
                + favorites + "time_favorites=" + "strftime('%s','now')" + " where id=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();

    }

    /**
     * Returns the content column, an empty string when no row matches, or null for a NULL value.
     */
    public String getDetaiById(int id) {
        String detail = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT content from " + mConfig.getTbTerminology() + " where id = " + id;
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
     * Returns the bookmark text, an empty string when the row is missing, or null when the column
     * is NULL.
     */
    public String getBookMarkById(int id) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT bookmark from " + mConfig.getTbTerminology() + " where id = " + id;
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
     * Writes the bookmark with a bound id. An empty string or null keeps the row out of
     * getAllBookmark.
     */
    public void updateBookMark(int id, String bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);
        db.update(mConfig.getTbTerminology(), values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void updateContent(int id, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", content);
        db.update(mConfig.getTbTerminology(), values, "id = ?", new String[]{String.valueOf(id)});
        // Logs every call at error level under the tag dev.sample, for example "updated : 12". The
        // log line appears even when no row had that id, because the update's row count is not
        // checked.
        Log.e("dev.sample", "updated : " + id);
        db.close();

    }

    /**
     * Lists every row in table order with trimmed names, so each name must be non-null. An empty
     * table gives an empty list.
     */
    public ArrayList<DiseasesObject> getAllDiseases() {
        ArrayList<DiseasesObject> list = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,favorites from "
                + mConfig.getTbTerminology();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                // favorites is at index 2 here because summary is not selected. The *Time queries
                // add summary, which moves favorites to index 3.
                question.setFavorites(cursor.getInt(2) == 1);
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
     * Sorts all rows by time_view descending and includes the trimmed summary, or null. Rows never
     * viewed have a NULL time_view and come last.
     */
    public ArrayList<DiseasesObject> getAllDiseasesTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from "
                + mConfig.getTbTerminology() + " ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() :
                        cursor.getString(2));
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
     * Returns rows whose favorites is 1, in table order, each tagged with type 2 and with no
     * description.
     */
    public ArrayList<DiseasesObject> getAllFavourites() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,favorites from "
                + mConfig.getTbTerminology() + " where favorites = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setFavorites(cursor.getInt(2) == 1);
                question.setType(2);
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
     * Returns favorites ordered by time_favorites, most recently changed first, with summary
     * included. These items get no type tag.
     */
    public ArrayList<DiseasesObject> getAllFavouritesTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from "
                + mConfig.getTbTerminology()
                + " where favorites = 1 ORDER BY time_favorites DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() :
                        cursor.getString(2));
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
     * Returns rows with a non-empty bookmark; NULL bookmarks are left out because the comparison
     * is not true. Items are tagged with type 2 and have no description.
     */
    public ArrayList<DiseasesObject> getAllBookmark() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,favorites from "
                + mConfig.getTbTerminology()
                + " where bookmark <> ''";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setFavorites(cursor.getInt(2) == 1);
                question.setType(2);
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
     * Returns viewed rows in table order, with no summary selected.
     */
    public ArrayList<DiseasesObject> getAllViewed() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,favorites from "
                + mConfig.getTbTerminology()
                + " where viewed = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setFavorites(cursor.getInt(2) == 1);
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
     * Returns viewed rows with the latest time_view first and summary included. Rows stamped
     * within the same second tie.
     */
    public ArrayList<DiseasesObject> getAllViewedTime() {
        ArrayList<DiseasesObject> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from "
                + mConfig.getTbTerminology()
                + " where viewed = 1 ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2) != null ? cursor.getString(2).trim() :
                        cursor.getString(2));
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
     * Sets viewed to 1 and records the current Unix seconds. For example, id 5 gives: update
     * <table> set viewed=1,time_view=strftime('%s','now') where id=5.
     */
    public void updateViewed(int id) {
        String sql = "update " + mConfig.getTbTerminology() + " set "
                + "viewed=" + 1 + "," + "time_view=strftime('%s','now')"
                + " where id=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();

    }
}
