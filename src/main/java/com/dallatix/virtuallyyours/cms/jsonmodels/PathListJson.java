/*
 * Holds a parsed list of paths with their categories and media files, and inserts them for one
 * language. It also keeps a last-update value for each language in shared preferences. Media files
 * go in first, then categories, then paths, because each path reads category ids that the category
 * step records in UuidMapper.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.models.TypeMedia;
import com.dallatix.virtuallyyours.core.models.TypeOut;

import java.util.List;

public class PathListJson {
    public String lastUpdate;
    public List<PathJson> paths = null;
    public List<CategoryPathJson> pathCategories = null;
    public List<MediaFileJson> mediaFiles = null;


    /**
     * Last-update values are kept per language code under the key "lastupdate_" plus the code, in
     * the preferences file named after the package. commit writes synchronously and returns
     * whether it succeeded.
     */
    public static boolean setLastUpdate(Context context, String lastUpdate, String languageCode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.edit().putString("lastupdate_" + languageCode, lastUpdate).commit();
    }

    /**
     * Deletes the value stored by setLastUpdate for this language code, so once the commit
     * succeeds getLastUpdate returns null for it.
     */
    public static boolean removeLastUpdate(Context context, String languageCode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.edit().remove("lastupdate_" + languageCode).commit();
    }

    public static String getLastUpdate(Context context, String languageCode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns null when nothing was saved for this language.
        return prefs.getString("lastupdate_" + languageCode, null);
    }

    public void toVirtually(long idLanguage) {
        // The type maps are filled with putAll without being cleared first, so entries from
        // earlier calls remain unless the database returns the same key.
        UuidMapper.typeInMapper.putAll(TypeIn.QueryManager.getTypes());
        UuidMapper.typeOutMapper.putAll(TypeOut.QueryManager.getTypes());
        UuidMapper.typeMediaMapper.putAll(TypeMedia.QueryManager.getTypes());

        if (mediaFiles != null) {
            for (MediaFileJson mediaFile : mediaFiles) {
                mediaFile.toVirtually();
            }
        }

        if (pathCategories != null) {
            for (CategoryPathJson pathCategory : pathCategories) {
                pathCategory.toVirtually(idLanguage);
            }
        }

        if (paths != null) {
            for (PathJson path : paths) {
                path.toVirtually(idLanguage);
            }
        }
    }
}
