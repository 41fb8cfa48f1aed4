/*
 * Persists messages in the table "message" of "mengmu_message.db" at schema version 3. saveMessage
 * inserts a row and getMessages turns one user's rows into MessageInfo objects in reverse cursor
 * order. deleteMessage removes rows by user and message id, and clearMessages empties the table.
 * onUpgrade adds the columns that came after version 1, so older installs end up with the same
 * columns that onCreate builds.
 */
package com.elnorio.mengmutong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnorio.mengmutong.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDbHelper extends SQLiteOpenHelper {


    private static String DATABASE_NAME = "mengmu_message.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. A fresh
     * install runs only onCreate, which must therefore already build the latest schema.
     */
    private static int DATABASE_VERSION = 3;

    public MessageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Must include every column that onUpgrade adds, because a fresh install never runs
        // onUpgrade.
        db.execSQL("create table "
                +"message"+"("
                +"id integer primary key autoincrement, "
                +"msg_id"+" varchar(200), "
                +"uid"+" varchar(200), "
                +"title"+" varchar(200), "
                +"content"+" varchar(200), "
                +"pic_url"+" varchar(200), "
                +"camera_url"+" varchar(200), "
                +"time"+" varchar(200), "
                +"type"+" varchar(200), "
                +"realName"+" varchar(200), "
                +"schoolName"+" varchar(200), "
                +"className"+" varchar(200), "
                +"stuId"+" integer, "
                +"relate_id"+" varchar(200)"
                +")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion<newVersion){
            // The cases fall through on purpose. Upgrading from 1 to 3 runs both ALTER statements,
            // adding relate_id and then camera_url, while upgrading from 2 adds only camera_url.
            switch (oldVersion){
                case 1:
                    db.execSQL("alter table "+"message"+" add "+"relate_id" + " varchar(200)");
                case 2:
                    db.execSQL("alter table "+"message"+" add "+"camera_url" + " varchar(200)");
                // Any other old version needs no new columns.
                default:
                    break;
            }
        }
    }

    /**
     * Each argument maps to one column. msg_id is not checked for duplicates, so saving the same
     * message twice stores two rows.
     */
    public void saveMessage(String msgId, String uid, String title,
                            String content, String picUrl,String camera, String time,
                            String type,String realName, String schoolName, String className,int stuId,String relate_id){
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("uid", uid);
        values.put("title", title);
        values.put("content", content);
        values.put("pic_url", picUrl);
        values.put("camera_url", camera);
        values.put("time", time);
        values.put("type", type);
        values.put("realName",realName);
        values.put("schoolName", schoolName);
        values.put("className", className);
        values.put("stuId", stuId);
        values.put("relate_id",relate_id);
        db.insert("message", null, values);
        db.close();

    }

    public int deleteMessage(String message_id,String uid){
        SQLiteDatabase db = getReadableDatabase();
        // A row is removed only when both uid and msg_id match. The arguments are passed in
        // placeholder order, uid first. The result is the number of rows deleted, 0 when none
        // match.
        int count = db.delete("message", "uid"+" = ? and "+"msg_id"+"=?", new String[]{uid,message_id});
        db.close();
        return count;
    }

    public List<MessageInfo> getMessages(String uid){
        SQLiteDatabase db = getReadableDatabase();
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor=db.query("message", null, "uid"+"=?", new String[]{uid}, null, null, null);
        if (cursor==null){
            return null;
        }
        // Columns are looked up by name, so upgraded tables, whose column order differs from a
        // fresh install, read correctly.
        for(boolean st=cursor.moveToFirst();st;st=cursor.moveToNext()){
            String msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
            String uuid = cursor.getString(cursor.getColumnIndex("uid"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String pic_url = cursor.getString(cursor.getColumnIndex("pic_url"));
            String camera_url = cursor.getString(cursor.getColumnIndex("camera_url"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String real_name = cursor.getString(cursor.getColumnIndex("realName"));
            String school_name = cursor.getString(cursor.getColumnIndex("schoolName"));
            String class_name = cursor.getString(cursor.getColumnIndex("className"));
            int stu_id = cursor.getInt(cursor.getColumnIndex("stuId"));
            String relate_id = cursor.getString(cursor.getColumnIndex("relate_id"));
            MessageInfo message = new MessageInfo(msg_id,uuid,title,content,pic_url,camera_url,time,type,real_name,school_name,class_name,stu_id,relate_id);
            // Adding at index 0 reverses the cursor order, so the last row read comes first in the
            // list.
            list.add(0, message);
        }
        cursor.close();
        db.close();
        return  list;
    }

    /**
     * Deletes the messages of every uid, not only one user's.
     */
    public void clearMessages(){
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("delete from "+"message");
        db.close();
    }

}
