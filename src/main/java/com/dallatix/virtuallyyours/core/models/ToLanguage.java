/*
 * Stores translated text (title, subtitle, description) and two media references for one remote
 * record in one language, in table TO_LANGUAGE. Each row is keyed by the triple _idRemote,
 * _idLanguage and TypeRemote. An instance is either blank or read from a cursor row, and reading a
 * row also looks up both media files by their UUIDs. insert() writes the row as an upsert on that
 * triple. QueryManager reads rows for the language that LanguageManager reports as current, or
 * deletes them for every language.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.LanguageManager;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class ToLanguage {
    /**
     * Local row id: -1 on a blank instance, and insert() returns the id without storing it here.
     */
    public long id;
    /**
     * Together with idRemote and typeRemote this forms the key that insert() and every query match
     * on.
     */
    public long idLanguage;
    public long idRemote;
    public String title;
    public String subtitle;
    public String description;

    public MediaFile mediaFile;
    public MediaFile mediaFileThumb;
    public String mediaUuid;
    public String mediaUuidThumb;

    public String lastUpdate;
    public String typeRemote;

    /**
     * Null text columns become "", so callers never see null strings. The media UUIDs are kept, so
     * insert() writes them back, and are resolved into mediaFile and mediaFileThumb.
     */
    private ToLanguage(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.idLanguage = cursor.getLong(cursor.getColumnIndex("_idLanguage"));
        this.idRemote = cursor.getLong(cursor.getColumnIndex("_idRemote"));
        this.title = Objects.toString(cursor.getString(cursor.getColumnIndex("Title")), "");
        this.subtitle = Objects.toString(cursor.getString(cursor.getColumnIndex("Subtitle")), "");
        this.description = Objects.toString(cursor.getString(cursor.getColumnIndex("Description")), "");
        this.lastUpdate = Objects.toString(cursor.getString(cursor.getColumnIndex("LastUpdate")), "");
        this.typeRemote = Objects.toString(cursor.getString(cursor.getColumnIndex("TypeRemote")), "");
        this.mediaUuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UuidMedia")), "");
        this.mediaUuidThumb = Objects.toString(cursor.getString(cursor.getColumnIndex("UuidMediaThumb")), "");
        this.mediaFile = MediaFile.QueryManager.getMedia(this.mediaUuid);
        this.mediaFileThumb = MediaFile.QueryManager.getMedia(this.mediaUuidThumb);
    }

    /**
     * Blank placeholder that lookups return when no row matches. Both ids are -1, every string is
     * empty, and the two media fields are new MediaFile objects rather than null.
     */
    public ToLanguage() {
        this.id = -1;
        this.idLanguage = -1;
        this.idRemote = -1;
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.mediaUuid = "";
        this.mediaUuidThumb = "";
        this.lastUpdate = "";
        this.typeRemote = "";
        this.mediaFile = new MediaFile();
        this.mediaFileThumb = new MediaFile();
    }

    /**
     * Upsert: an UPDATE on the key triple runs first, and an INSERT runs only if no row changed.
     * Returns the row's _id either way, or -1 if the insert fails. Example: with idRemote 7,
     * idLanguage 2 and typeRemote "VR", the first call inserts and the next call updates that same
     * row, returning the same _id.
     */
    public long insert() {
        long id = -1;
        ContentValues cvLanguage = new ContentValues();
        cvLanguage.put("_idRemote", idRemote);
        cvLanguage.put("_idLanguage", idLanguage);
        cvLanguage.put("Title", title);
        cvLanguage.put("Subtitle", subtitle);
        cvLanguage.put("Description", description);
        cvLanguage.put("LastUpdate", lastUpdate);
        cvLanguage.put("TypeRemote", typeRemote);
        cvLanguage.put("UuidMedia", mediaUuid);
        cvLanguage.put("UuidMediaThumb", mediaUuidThumb);
        int rows = VirtuallyYoursSupport.getDatabase().update("TO_LANGUAGE", cvLanguage, "_idRemote = ? AND _idLanguage = ? AND TypeRemote = ?", new String[]{String.valueOf(idRemote), String.valueOf(idLanguage), typeRemote});
        if (rows == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("TO_LANGUAGE", null, cvLanguage);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // update() reports only a count of rows, not an id, so the _id is read back with a
            // second query on the same key.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM TO_LANGUAGE WHERE  _idRemote = ? AND _idLanguage = ? AND TypeRemote = ?",
                    new String[]{String.valueOf(idRemote), String.valueOf(idLanguage), typeRemote});
            // The update just matched at least one row, so the cursor has a first row; if several
            // rows share the key, the first one's _id is returned.
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    @Override
    public String toString() {
        return "ToLanguage{" +
                "id=" + id +
                ", idLanguage=" + idLanguage +
                ", idRemote=" + idRemote +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", description='" + description + '\'' +
                ", mediaUuid='" + mediaUuid + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", mediaFile=" + (mediaFile != null ? mediaFile.toString() : null) +
                ", typeRemote='" + typeRemote + '\'' +
                '}';
    }

    public static class QueryManager {
        /**
         * Maps each result row through the cursor constructor, so every column that constructor
         * reads must be in the result, as SELECT * gives. An empty result leaves the cursor past
         * the end at once and yields an empty list. The cursor is closed before returning.
         */
        public static ArrayList<ToLanguage> exeQuery(String query, String[] args) {
            ArrayList<ToLanguage> temp = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ToLanguage toLanguage = new ToLanguage(cursor);
                temp.add(toLanguage);
                cursor.moveToNext();
            }
            cursor.close();
            return temp;
        }

        /**
         * Looks up the row for the current language. Returns the first match, or a blank
         * ToLanguage with id -1 when there is none, never null.
         */
        public static ToLanguage getToLanguage(long _idRemote, String _typeRemote) {
            long _idLanguage = LanguageManager.Companion.getInstance().getCurrentLanguage().id;
            ArrayList<ToLanguage> list = exeQuery("SELECT * FROM TO_LANGUAGE WHERE _idRemote = ? AND _idLanguage = ? AND TypeRemote = ?", new String[]{String.valueOf(_idRemote), String.valueOf(_idLanguage), _typeRemote});
            return list.size() > 0 ? list.get(0) : new ToLanguage();
        }

        /**
         * Same filter as getToLanguage, but returns every match, possibly an empty list.
         */
        public static ArrayList<ToLanguage> getToLanguageList(long _idRemote, String _typeRemote) {
            long _idLanguage = LanguageManager.Companion.getInstance().getCurrentLanguage().id;
            return exeQuery("SELECT * FROM TO_LANGUAGE WHERE _idRemote = ? AND _idLanguage = ? AND TypeRemote = ?", new String[]{String.valueOf(_idRemote), String.valueOf(_idLanguage), _typeRemote});
        }

        /**
         * Removes this remote record's rows in all languages, because _idLanguage is not part of
         * the filter.
         */
        public static void delete(long _idRemote, String _typeRemote) {
            VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE",
                    "_idRemote = ? AND TypeRemote = ?",
                    new String[]{String.valueOf(_idRemote), _typeRemote});
        }

    }
}
