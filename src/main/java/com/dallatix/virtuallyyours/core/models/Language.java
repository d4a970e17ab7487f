/*
 * Maps rows of X_Language, each a language code with a description, to Language objects. Unlike
 * the other models here, insert upserts by Code rather than by UUID, so the code decides whether a
 * save updates or inserts. QueryManager lists every language or finds one by code. The single
 * lookup returns null when the code is absent.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Language {

    public long            id;
    public String          code;
    public String          description;


    /**
     * Private, so cursor-built instances come only from QueryManager.exeQuery.
     */
    private Language(Cursor extracted){
        this.id             = extracted.getLong(extracted.getColumnIndex("_id"));
        this.code           = Objects.toString(extracted.getString(extracted.getColumnIndex("Code")),"");
        this.description    = Objects.toString(extracted.getString(extracted.getColumnIndex("Description")),"");

    }

    /**
     * id is not assigned and keeps Java's default of 0; insert ignores id and returns the real row
     * id, so use that result instead of this field.
     */
    public Language(String code, String description){
        this.code           = code;
        this.description    = description;
    }

    public Language(){
        this.id             = -1;
        this.code           = "";
        this.description    = "";
    }


    // Updates the row matching the code, inserting it if none exists; returns the row id
    public long insert() {
        // Only Code and Description are written; the database assigns id.
        ContentValues values = new ContentValues();
        values.put("Code"               , this.code);
        values.put("Description"        , this.description);


        // If an update by Code changes no rows, the code is new and is inserted. For example,
        // saving 'en' twice inserts it the first time and updates its description the second.
        int rowCount = VirtuallyYoursSupport.getDatabase().update("X_Language"
                , values
                , "Code = ?"
                , new String[] {this.code});
        if (rowCount == 0) {
            Log.d("Db_Query", "Inserting: " + this.toString());
            return VirtuallyYoursSupport.getDatabase().insert("X_Language"
                    , null
                    , values);
        } else {
            Log.d("Db_Query", "Updated: " + this.toString());
            long _id;
            // Reads back the id of the first row with this code, because update returns only a
            // count.
            Cursor mCursor =
                    VirtuallyYoursSupport.getDatabase().rawQuery(""
                                    + "SELECT _id"
                                    + " FROM X_Language"
                                    + " WHERE Code = ?"
                            , new String[]{this.code});
            mCursor.moveToFirst();
            _id = mCursor.getLong(0);
            mCursor.close();
            return _id;
        }
    }

    /**
     * Deletes by id, not by code, so set id from a lookup or from insert's result first.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        VirtuallyYoursSupport.getDatabase().delete("X_Language"
                , "_id = ?"
                , new String[] {String.valueOf(this.id)});
    }

    @Override
    public String toString() {
        return "Language{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    public static class QueryManager{

        public static ArrayList<Language> exeQuery(String query, String[] conditions){
            ArrayList<Language> languageList = new ArrayList<>();
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query , conditions);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                Language entity = new Language(mCursor);
                languageList.add(entity);
                mCursor.moveToNext();
            }
            mCursor.close();
            return languageList;
        }

        public static ArrayList<Language> getAllAvailableLanguages() {
            return exeQuery(""
                            + "SELECT *"
                            + " FROM X_Language "
                    , null);
        }

        public static Language getLanguage(String code){
            ArrayList<Language> langList = QueryManager.exeQuery("SELECT * FROM X_Language WHERE Code = ?"
                    ,new String[]{code});
            // Returns null when the code is not found, unlike the blank-object fallback of the
            // other models' getters, so callers must check for null.
            return langList.size()>0?langList.get(0):null;
        }

    }

}
