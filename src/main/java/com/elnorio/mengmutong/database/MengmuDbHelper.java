/*
 * Stores a plain list of names in the table "mengmu" of "mengmutong.db". addName appends a row,
 * getNames returns every name and hasName checks for an exact match. clearNames deletes all rows.
 * Each call opens the writable database and closes it before returning, and duplicate names are
 * allowed.
 */
package com.elnorio.mengmutong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MengmuDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "mengmutong.db";
    private static int DATABASE_VERSION = 1;

    public MengmuDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "+"mengmu"+"(id integer primary key autoincrement, "+"name"+" varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addName(String name){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("mengmu", null, values);
        db.close();
    }

    public List<String> getNames(){
        SQLiteDatabase db = getWritableDatabase();
        List<String> list = new ArrayList<String>();
        Cursor cursor=db.query("mengmu", null, null, null, null, null, null);
        if (cursor==null){
            return null;
        }
        for(boolean st=cursor.moveToFirst();st;st=cursor.moveToNext()){
            String mengmuName = cursor.getString(cursor.getColumnIndex("name"));
            // Inserting at index 0 reverses the cursor order, so rows read as A, B, C come back as
            // C, B, A.
            list.add(0, mengmuName);
        }
        cursor.close();
        db.close();
        return  list;
    }

    /**
     * Reads every row and compares in Java with equals, which is case-sensitive. The name must not
     * be null, because equals is called on it.
     */
    public boolean hasName(String name){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor=db.query("mengmu", null, null, null, null, null, null);
        if (cursor==null){
            return false;
        }
        for(boolean st=cursor.moveToFirst();st;st=cursor.moveToNext()){
            String mengmuName = cursor.getString(cursor.getColumnIndex("name"));
            if(name.equals(mengmuName)){
                // The cursor and database are closed before the early return, as on the normal
                // path below.
                cursor.close();
                db.close();
                return true;
            }
        }
        cursor.close();
        db.close();
        return  false;
    }

    /**
     * 清空数据库中的数据
     */
    public void clearNames(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from "+"mengmu");
        db.close();
    }
}
