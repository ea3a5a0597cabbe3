package com.ralrodor.apps.disease.dictionary.create_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The served SQLiteAssetHelper with a folder per language: the database is kept in
 * dataDir/databases/&lt;lang&gt;/ ("" keeps it in dataDir/databases/), copied from
 * assets/databases/&lt;name&gt; the first time it is opened.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
    private final File databaseFile;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String lang) {
        super(context, name, folder(context, lang), factory, version);
        databaseFile = new File(folder(context, lang), name);
    }

    private static String folder(Context context, String lang) {
        String databases = context.getApplicationInfo().dataDir + "/databases";
        return lang.isEmpty() ? databases : databases + "/" + lang;
    }

    /**
     * Copies the database file to path, making its folders.
     */
    public void copyDataFromApp(String path) throws IOException {
        File target = new File(path);
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(databaseFile); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
