/*
 * Wraps a Context so that a database opened through it lives as a file directly in the external
 * storage root instead of the app's private database directory. getDatabasePath resolves that file
 * and creates the directory and an empty file when they are missing. Both openOrCreateDatabase
 * overrides open whatever path it returns.
 */
package com.elnorio.mengmutong.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalDbContext extends ContextWrapper {

    private String storageDir;

    public ExternalDbContext(Context base) {
        super(base);
        // The external storage root is read once, at construction, and reused for every later
        // lookup.
        this.storageDir = Environment.getExternalStorageDirectory().toString();
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;

        // A null root yields a null File.
        if (storageDir == null) {
            result = null;
        } else {
            String path = storageDir + "/" + name;

            File dir = new File(storageDir);

            if (!dir.exists()) dir.mkdirs();

            // A missing file is created empty first. If creation fails, the error is only printed
            // and the File is still returned.
            if (!((result = new File(path)).exists())) {
                try {
                    result.createNewFile();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {

        // The mode and factory arguments are not passed on; the database opens at the resolved
        // path with a null cursor factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {

        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

}
