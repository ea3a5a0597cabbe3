/*
 * Reads and updates disease entries in a bundled SQLite file that SQLiteAssetHelper opens from the
 * app's assets, with the table name taken from a ConfigObject held in mConfig. Each query method
 * opens the helper's database, builds a cursor from hand-built SQL, maps rows into DiseasesObject
 * items or plain strings, then closes the cursor and the database before returning. The flag
 * writers stamp Unix-second times that the matching list readers sort on: updateFavorite feeds the
 * favourites lists, updateViewed the viewed and time lists, and updateBookMark feeds
 * getAllBookmark.
 */
package com.ralrodor.apps.disease.dictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.UILApplication;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;
import java.util.Comparator;

public class DataManagerDiseases extends SQLiteAssetHelper {
    /**
     * Passed to SQLiteAssetHelper as the schema version; raising it makes the helper treat the
     * installed file as outdated on next open.
     */
    private  static  final  int DATABASE_VERSION = 1;
    /**
     * Supplies the table name used by almost every query; it is set in each constructor and never
     * changed afterwards.
     */
    private ConfigObject mConfig;
    /**
     * The context must be a MainActivity, because it is cast twice: once for the database name and
     * once for the config.
     */
    public DataManagerDiseases(Context context)
    {
        super(context, ((MainActivity)context).getmConfig().getDbName(), null, DATABASE_VERSION);

        mConfig = ((MainActivity)context).getmConfig();
    }

    /**
     * Here the context must be the UILApplication object, since the config comes from that cast
     * while the file name comes from dbName.
     */
    public DataManagerDiseases(String dbName, Context context)
    {
        super(context, dbName, null, DATABASE_VERSION);

        mConfig = ((UILApplication)context).getmConfig();
    }

    /**
     * pathData goes to SQLiteAssetHelper as the database name, and the config again requires a
     * MainActivity context.
     */
    public DataManagerDiseases(Context context, String pathData){
        super(context, pathData, null, DATABASE_VERSION);
        mConfig = ((MainActivity)context).getmConfig();
    }

    /**
     * Returns an empty DiseasesObject with default fields when no row has this id.
     */
    public DiseasesObject getDiseasesById(Context mContext, int idDiseases) {
        DiseasesObject item = new DiseasesObject();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where id = " + idDiseases, null);
        // The first pass runs before the cursor has moved, so its reads throw and are swallowed.
        // moveToNext then lands on the matching row and the next pass fills item; favorites is
        // selected but not copied.
        do {
            try {
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setDesciption(cursor.getString(2));
            } catch (Exception e) {
            }
        } while (cursor.moveToNext());

        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();

        return item;
    }

    /**
     * Yields null when no row matches, because detail is only assigned inside the loop.
     */
    public String getDetailById(Context mContext, int idDiseases) {
        String detail = null;

        SQLiteDatabase db = getReadableDatabase();
        // Queries the literal table name diseases instead of mConfig.getTbDiseases().
        Cursor cursor = db.rawQuery("SELECT detail from diseases "  + " where id = " + idDiseases, null);
        do {
            try {
                detail = cursor.getString(0);
            } catch (Exception e) {
            }
        } while (cursor.moveToNext());

        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();

        return detail;
    }

    /**
     * Returns true only when the row exists and its favorites column equals 1, so a value of 2 or
     * a missing id both give false.
     */
    public boolean isFavorite(String table, int id) {
        SQLiteDatabase db = getReadableDatabase();


        String query = "SELECT id,favorites FROM " + mConfig.getTbDiseases() + " where id = " + id;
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
        } catch (Exception e) {
        }
        db.close();
        return isCheck;
    }

    public void updateFavorite(int id, boolean isFavorites) {
        // The trailing comma joins this fragment to the time_favorites assignment. For id 7 and
        // true the statement becomes: update T set favorites =
        // 1,time_favorites=strftime('%s','now') where id=7.
        String favorite = "favorites = " + (isFavorites ? "1" : "0") + ",";
        String sql = "update " + mConfig.getTbDiseases() + " set " + favorite + "time_favorites=strftime('%s','now') where id=" + id;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Reads the content column that updateContent writes. It returns an empty string, not null,
     * when the id has no row.
     */
    public String getDetaiById(int id){
        String detail = "";
        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT content from " + mConfig.getTbDiseases() +" where id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            detail = cursor.getString(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return detail;
    }
    /**
     * Returns an empty string when no row matches, but a stored SQL NULL bookmark comes back as
     * null.
     */
    public String getBookMarkById(int id){
        String result = "";
        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT bookmark from " + mConfig.getTbDiseases() +" where id = " + id;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()){
            result = cursor.getString(0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return result;

    }
    /**
     * Unlike the raw-SQL writers, the id travels as a bound selection argument. An id with no row
     * updates nothing and raises no error.
     */
    public void updateBookMark(int id, String bookmark){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);

        // updating row
        db.update(mConfig.getTbDiseases(), values, "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }
    public void updateContent(int id, String content){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("content", content);

        // updating row
        db.update(mConfig.getTbDiseases(), values, "id = ?",
                new String[]{String.valueOf(id)});
        // Logs every content write at error level under the tag db.debug.
        Log.e("db.debug", "updated : " + id);
        db.close();
    }
    /**
     * Lists every row in table order. The name column must be non-null because trim is called on
     * it directly, while a null summary is passed through unchanged.
     */
    public ArrayList<DiseasesObject> getAllDiseases() {
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                // The stored integer becomes a boolean by comparing with 1, so any other value
                // counts as not a favourite.
                question.setFavorites(cursor.getInt(3) == 1);

                list.add(question);
            } while (cursor.moveToNext());
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return list;
    }

    /**
     * Rows stamped by updateViewed come first, newest first. SQLite treats NULL as smaller than
     * any value, so never-viewed rows with a NULL time_view fall to the end in DESC order.
     */
    public ArrayList<DiseasesObject> getAllDiseasesTime() {
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3) == 1);

                list.add(question);
            } while (cursor.moveToNext());
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return list;
    }


    /**
     * Keeps only rows updateFavorite set to 1, in table order, and marks each item with type 0.
     */
    public ArrayList<DiseasesObject> getAllFavourites(){
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where favorites = 1";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3)==1);
                question.setType(0);
                list.add(question);
            }while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception e){}
        db.close();

        return list;
    }
    /**
     * Same filter as getAllFavourites, but ordered by the time_favorites stamp that updateFavorite
     * writes, so the latest toggle comes first. Type is left unset here.
     */
    public ArrayList<DiseasesObject> getAllFavouritesTime(){
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where favorites = 1 ORDER BY time_favorites DESC";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3)==1);

                list.add(question);
            }while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception e){}
        db.close();

        return list;
    }
    /**
     * The bookmark <> '' test also drops rows whose bookmark is NULL, since that comparison yields
     * NULL in SQL and is not true.
     */
    public ArrayList<DiseasesObject> getAllBookmark(){
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where bookmark <> ''";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3)==1);
                question.setType(0);
                list.add(question);
            }while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception e){}
        db.close();

        return list;
    }

    /**
     * Returns rows marked by updateViewed, in table order, without any sorting by time.
     */
    public ArrayList<DiseasesObject> getAllViewed(){
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where viewed = 1" ;
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3)==1);

                list.add(question);
            }while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception e){}
        db.close();

        return list;
    }
    /**
     * Same rows as getAllViewed, with the most recent time_view first.
     */
    public ArrayList<DiseasesObject> getAllViewedTime(){
        ArrayList<DiseasesObject> list = new ArrayList<DiseasesObject>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT id,name,summary,favorites from " + mConfig.getTbDiseases() + " where viewed = 1 ORDER BY time_view DESC";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                DiseasesObject question = new DiseasesObject();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1).trim());
                question.setDesciption(cursor.getString(2)!=null ? cursor.getString(2).trim(): cursor.getString(2));
                question.setFavorites(cursor.getInt(3)==1);

                list.add(question);
            }while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception e){}
        db.close();

        return list;
    }
    /**
     * Sets the viewed flag and stamps time_view in one statement, so the viewed lists and
     * getAllDiseasesTime reflect the visit on their next read.
     */
    public void updateViewed(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update " + mConfig.getTbDiseases() +" set viewed = 1,time_view=strftime('%s','now') where id=" + id;
        db.execSQL(sql);
        db.close();
    }
    /**
     * Holds no fields, so a single instance can be reused across sorts.
     */
    public static class SortArrayList implements Comparator<DiseasesObject> {
        @Override
        public int compare(DiseasesObject old, DiseasesObject curr) {
            // Orders by case-sensitive String.compareTo, so "Zeta" sorts before "alpha". Equal
            // names yield 0. Both names must be non-null.
            return old.getName().compareTo(curr.getName());
        }
    }

}
