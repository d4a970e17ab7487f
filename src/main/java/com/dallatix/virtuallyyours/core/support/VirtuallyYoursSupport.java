/*
 * Holds the single SQLiteDatabase handle that models and managers read through getDatabase(). The
 * handle is null until initDatabase runs. initDatabase and resetDatabase open it through
 * DatabaseAccess, and destroyDatabase closes it. The usingType methods insert lookup codes into
 * the type tables, and usingAllTypes does so only when the app version stored in AppStatus differs
 * from the current one.
 */
package com.dallatix.virtuallyyours.core.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallatix.virtuallyyours.core.AppStatus;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.models.TypeMedia;
import com.dallatix.virtuallyyours.core.models.TypeOut;

import java.util.List;

public class VirtuallyYoursSupport {
    /**
     * Matches the -1 that unsaved models use as their id.
     */
    public final static long INVALID_ID = -1;
    private static SQLiteDatabase database;

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Opens the database through DatabaseAccess and caches the handle that getDatabase returns;
     * canBeReset is passed to DatabaseAccess unchanged.
     */
    public static void initDatabase(Context context, String name, String path, int version, boolean canBeReset) {
        DatabaseAccess databaseAccess = DatabaseAccess.init(context, name, path, version, canBeReset);
        databaseAccess.open();
        database = databaseAccess.getDatabase();
    }

    /**
     * Closes through DatabaseAccess, but the static field still holds the closed handle until the
     * next init or reset.
     */
    public static void destroyDatabase() {
        DatabaseAccess.getInstance().close();
    }

    /**
     * Closes the current database, rebuilds DatabaseAccess through resetInstance with canBeReset
     * false, reopens it, and replaces the cached handle.
     */
    public static void resetDatabase(Context context, String name, String path, int version) {
        destroyDatabase();
        DatabaseAccess databaseAccess = DatabaseAccess.resetInstance(context, name, path, version, false);
        databaseAccess.open();
        database = databaseAccess.getDatabase();
    }

    /**
     * Inserts every built-in code when no version is stored or the stored string differs; for
     * example, a stored "3" with currentVersionCode 4 inserts them all. This method does not
     * record the new version itself.
     */
    public static void usingAllTypes(int currentVersionCode){
        AppStatus appStatus = new AppStatus();
        String versionCode = appStatus.get(AppStatus.VERSION);

        if(versionCode == null || !versionCode.equals(String.valueOf(currentVersionCode))){
            usingTypeMedia("AUD", "IMG", "VID", "IMG360", "VID360", "VIDT", "CLT");
            usingTypeIn("BCN", "MAP_ITM", "EPT", "GPS","QRC","SHT_ITM", "PIN");
            usingTypeOut("MAP", "SHT", "GLR", "VR", "POI","PAR_SCN", "US_AC");
        }
    }

    /**
     * Each code is passed as both constructor arguments of TypeMedia; usingTypeIn and usingTypeOut
     * do the same for their types.
     */
    public static void usingTypeMedia(String... idTypesMedia){
        for(String idType : idTypesMedia){
            TypeMedia typeMedia = new TypeMedia(idType,idType);
            typeMedia.insert();
        }
    }

    /**
     * The List overloads insert the caller's objects exactly as they are.
     */
    public static void usingTypeMedia(List<TypeMedia> typeMediaList){
        for(TypeMedia typeMedia : typeMediaList){
            typeMedia.insert();
        }
    }

    public static void usingTypeIn(String... idTypesIn){
        for(String idType : idTypesIn){
            TypeIn typeIn = new TypeIn(idType,idType);
            typeIn.insert();
        }
    }

    public static void usingTypeIn(List<TypeIn> typeInList){
        for(TypeIn typeIn : typeInList){
            typeIn.insert();
        }
    }

    public static void usingTypeOut(String... idTypesOut){
        for(String idType : idTypesOut){
            TypeOut typeOut = new TypeOut(idType,idType);
            typeOut.insert();
        }
    }

    public static void usingTypeOut(List<TypeOut> typeOutList){
        for(TypeOut typeOut : typeOutList){
            typeOut.insert();
        }
    }

    /**
     * Only positive ids count as valid, so 0 is rejected as well as INVALID_ID.
     */
    public static boolean isValidId(long id){
        if(id>0){
            return true;
        }else{
            return false;
        }
    }
}
