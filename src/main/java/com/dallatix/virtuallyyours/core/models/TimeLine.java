/*
 * Reads a joined, read-only view of the points along one or more paths. Each row combines a POI's
 * ordering and status flags from POI_TO_ORDER with the sheet its relation leads to, that sheet's
 * text in the current language and an optional media file name. Objects are built only from
 * QueryManager queries: getTimeLine returns all matching rows, and existTimeLine returns the row
 * for one sheet or a default object with -1 ids. Instances are Serializable.
 */
package com.dallatix.virtuallyyours.core.models;

import android.database.Cursor;
import android.text.TextUtils;

import com.dallatix.virtuallyyours.core.support.LanguageManager;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class TimeLine implements Serializable {

    public long idPath;
    public long idPoi;
    /**
     * Boxed Integer, though both constructors always set it to a value.
     */
    public Integer order;
    public boolean isVisited;
    public boolean isHidden;
    public boolean isAccessibility;
    public boolean isEnabled;
    public boolean isFavorite;
    public long index;
    public long idSheet;
    public String title;
    public String subtitle;
    public String description;
    public String fileName;
    public String tag;
    public long idOut;
    public long idTypeOut;

    /**
     * Each flag is true only when its column holds exactly 1, so 0, NULL (read as 0) or any other
     * value gives false; null text columns become empty strings.
     */
    private TimeLine(Cursor cursor) {
        this.idPath = cursor.getLong(cursor.getColumnIndex("_idPath"));
        this.idPoi = cursor.getLong(cursor.getColumnIndex("_idPoi"));
        // Order, Index and the flags come from POI_TO_ORDER.*, since the query selects no other
        // source for them; the remaining columns are the explicitly listed RELATION,
        // SHEET_TO_LANGUAGE, SHEET and MEDIA ones.
        this.order = cursor.getInt(cursor.getColumnIndex("Order"));
        this.isVisited = cursor.getLong(cursor.getColumnIndex("IsVisited")) == 1;
        this.isHidden = cursor.getLong(cursor.getColumnIndex("IsHidden")) == 1;
        this.isAccessibility = cursor.getLong(cursor.getColumnIndex("IsAccessibility")) == 1;
        this.isEnabled = cursor.getLong(cursor.getColumnIndex("IsEnabled")) == 1;
        this.isFavorite = cursor.getLong(cursor.getColumnIndex("IsFavorite")) == 1;
        this.index = cursor.getLong(cursor.getColumnIndex("Index"));
        this.idSheet = cursor.getLong(cursor.getColumnIndex("_idSheet"));
        this.title = Objects.toString(cursor.getString(cursor.getColumnIndex("Title")), "");
        this.subtitle = Objects.toString(cursor.getString(cursor.getColumnIndex("Subtitle")), "");
        this.description = Objects.toString(cursor.getString(cursor.getColumnIndex("Description")), "");
        this.fileName = Objects.toString(cursor.getString(cursor.getColumnIndex("Filename")), "");
        this.tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")), "");
        this.idOut = cursor.getLong(cursor.getColumnIndex("_idOut"));
        this.idTypeOut = cursor.getLong(cursor.getColumnIndex("_idTypeOut"));
    }

    /**
     * Default returned by exeSingleQuery when nothing matches; callers can test idPath or idPoi
     * for -1.
     */
    public TimeLine() {
        this.idPath = -1;
        this.idPoi = -1;
        this.order = -1;
        this.isVisited = false;
        this.isHidden = false;
        this.isAccessibility = false;
        this.isEnabled = false;
        this.isFavorite = false;
        this.index = -1;
        this.idSheet = -1;
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.fileName = "";
        this.tag = "";
        this.idOut = -1;
        this.idTypeOut = -1;
    }

    @Override
    public String toString() {
        return "TimeLine{" +
                "idPath=" + idPath +
                ", idPoi=" + idPoi +
                ", order=" + order +
                ", isVisited=" + isVisited +
                ", isHidden=" + isHidden +
                ", isAccessibility=" + isAccessibility +
                ", isEnabled=" + isEnabled +
                ", isFavorite=" + isFavorite +
                ", index=" + index +
                ", idSheet=" + idSheet +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", description='" + description + '\'' +
                ", fileName='" + fileName + '\'' +
                ", tag='" + tag + '\'' +
                ", idOut=" + idOut +
                ", idTypeOut=" + idTypeOut +
                '}';
    }

    public static final String TYPE = "TML";

    public static class QueryManager {
        /**
         * Builds one TimeLine per row, so the query must select every column the cursor
         * constructor reads; no rows give an empty list.
         */
        public static ArrayList<TimeLine> exeLstQuery(String query, String[] params){
            ArrayList<TimeLine> result = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                result.add(new TimeLine(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        }

        /**
         * Only the first row is used; with no rows the default object with -1 ids is returned.
         */
        public static TimeLine exeSingleQuery(String query, String[] params){
            TimeLine result = new TimeLine();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = new TimeLine(cursor);
            }
            cursor.close();
            return result;
        }

        /**
         * The current language id is bound three times, once per language condition in the joins.
         * Path ids are joined into the IN list as text, so [3, 7] becomes in (3,7). Rows sort by
         * the path's localized Subtitle cast to integer, then by POI Index, so subtitles 9 and 10
         * come out 9 then 10 rather than in text order. MEDIA is left-joined, so a sheet without
         * media still yields a row, with FileName read as an empty string.
         */
        public static ArrayList<TimeLine> getTimeLine(ArrayList<Long> pathIds){
            long idLanguage = LanguageManager.Companion.getInstance().getCurrentLanguage().id;

            return exeLstQuery("select POI_TO_ORDER.*," +
                            "RELATION._idTypeOut," +
                            "RELATION._idOut," +
                            "SHEET_TO_LANGUAGE._idSheet," +
                            "SHEET_TO_LANGUAGE.Title," +
                            "SHEET_TO_LANGUAGE.Subtitle," +
                            "SHEET_TO_LANGUAGE.Description," +
                            "SHEET.Tag," +
                            "MEDIA.FileName " +

                            "from RELATION " +

                            "inner join POI_TO_ORDER on " +
                            "RELATION._idPath = POI_TO_ORDER._idPath " +
                            "and RELATION._idPoi = POI_TO_ORDER._idPoi " +

                            "inner join PATH_TO_LANGUAGE on " +
                            "RELATION._idPath = PATH_TO_LANGUAGE._idPath " +
                            "and PATH_TO_LANGUAGE._idLanguage = ? " +

                            "inner join SHEET_TO_LANGUAGE on " +
                            "RELATION._idOut = SHEET_TO_LANGUAGE._idSheet " +
                            "and RELATION._idTypeOut = 2 " +
                            "and RELATION._idTypeIn = 6 " +
                            "and SHEET_TO_LANGUAGE._idLanguage = ? " +

                            "inner join SHEET on " +
                            "RELATION._idOut = SHEET._id " +

                            "left join MEDIA on " +
                            "RELATION._idOut = SHEET_TO_LANGUAGE._idSheet " +
                            "and MEDIA.UUID = SHEET_TO_LANGUAGE.UuidMedia " +
                            "and SHEET_TO_LANGUAGE._idLanguage = ? " +

                            "where RELATION._idPath in (" + TextUtils.join(",", pathIds) + ") " +
                            "order by CAST(PATH_TO_LANGUAGE.Subtitle as integer),POI_TO_ORDER.[Index]",
                    new String[]{String.valueOf(idLanguage), String.valueOf(idLanguage), String.valueOf(idLanguage)});
        }

        /**
         * Uses the same joins and ordering as getTimeLine, narrowed to one sheet id bound as the
         * fourth parameter. Returns the first matching row, or a default TimeLine with idPath -1
         * when that sheet has no row on these paths in the current language.
         */
        public static TimeLine existTimeLine(ArrayList<Long> pathIds, long idSheet){
            long idLanguage = LanguageManager.Companion.getInstance().getCurrentLanguage().id;

            return exeSingleQuery("select POI_TO_ORDER.*," +
                            "RELATION._idTypeOut," +
                            "RELATION._idOut," +
                            "SHEET_TO_LANGUAGE._idSheet," +
                            "SHEET_TO_LANGUAGE.Title," +
                            "SHEET_TO_LANGUAGE.Subtitle," +
                            "SHEET_TO_LANGUAGE.Description," +
                            "SHEET.Tag," +
                            "MEDIA.FileName " +

                            "from RELATION " +

                            "inner join POI_TO_ORDER on " +
                            "RELATION._idPath = POI_TO_ORDER._idPath " +
                            "and RELATION._idPoi = POI_TO_ORDER._idPoi " +

                            "inner join PATH_TO_LANGUAGE on " +
                            "RELATION._idPath = PATH_TO_LANGUAGE._idPath " +
                            "and PATH_TO_LANGUAGE._idLanguage = ? " +

                            "inner join SHEET_TO_LANGUAGE on " +
                            "RELATION._idOut = SHEET_TO_LANGUAGE._idSheet " +
                            "and RELATION._idTypeOut = 2 " +
                            "and RELATION._idTypeIn = 6 " +
                            "and SHEET_TO_LANGUAGE._idLanguage = ? " +

                            "inner join SHEET on " +
                            "RELATION._idOut = SHEET._id " +

                            "left join MEDIA on " +
                            "RELATION._idOut = SHEET_TO_LANGUAGE._idSheet " +
                            "and MEDIA.UUID = SHEET_TO_LANGUAGE.UuidMedia " +
                            "and SHEET_TO_LANGUAGE._idLanguage = ? " +

                            "where RELATION._idPath in (" + TextUtils.join(",", pathIds) + ") " +
                            "and SHEET._id = ?" +
                            "order by CAST(PATH_TO_LANGUAGE.Subtitle as integer),POI_TO_ORDER.[Index]",
                    new String[]{String.valueOf(idLanguage),
                            String.valueOf(idLanguage),
                            String.valueOf(idLanguage),
                            String.valueOf(idSheet)});
        }
    }
}
