/*
 * Keeps an integer count of seconds for each name and domain pair in the table "mengmutong" of
 * ".mengmutong_live_limit.db". Callers add a row with addLimit, read it back with querySecond and
 * change it with updateSecond. Each method opens the database, runs one statement and closes it
 * again. Nothing prevents two rows with the same name and domain.
 */
package com.elnorio.mengmutong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LiveLimitDbHelper extends SQLiteOpenHelper {


    private static String DATABASE_NAME = ".mengmutong_live_limit.db";
    private static int DATABASE_VERSION = 1;

    public LiveLimitDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "
                +"mengmutong"+"("
                +"id integer primary key autoincrement, "
                +"name"+" varchar(200), "
                +"domain"+" varchar(200), "
                +"second"+" integer"
                +")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addLimit(String name,String domain,int second){
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("domain", domain);
        values.put("second", second);
        db.insert("mengmutong", null, values);
        db.close();
    }

    public int querySecond(String name,String domain){
        SQLiteDatabase db = getReadableDatabase();
        // Stays -1 when the cursor is null or no row matches, so callers can tell "no record" from
        // a stored value.
        int second = -1;
        Cursor cursor=db.query("mengmutong", new String[]{"second"}, "name"+"=? and "+"domain"+"=?", new String[]{name,domain}, null, null, null);
        if (cursor==null){
            return second;
        }
        // If several rows match, the loop keeps the last one read. For example, matching rows of
        // 30 and then 45 return 45.
        for(boolean st=cursor.moveToFirst();st;st=cursor.moveToNext()){
            second = cursor.getInt(cursor.getColumnIndex("second"));
            Log.e("SdSQLOpenHelper", "query-------->: second="+second);
        }
        cursor.close();
        db.close();
        return  second;
    }


    public void updateSecond(String name,String domain,int second){
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("second", second);
        // Changes every row that matches both name and domain. When no row matches nothing is
        // inserted, so a row must first exist through addLimit.
        db.update("mengmutong", values, "name"+"=? and "+"domain"+"=?", new String[]{name,domain});
        db.close();
    }

}
