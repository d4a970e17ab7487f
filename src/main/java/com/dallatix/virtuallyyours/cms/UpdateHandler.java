/*
 * Brings the local SQLite content database in line with content lists received as JSON. It decides
 * which stored paths must go, removes each one with a long chain of orphan-cleanup deletes, and
 * works out which media files are new enough to download and which stored media no longer appear
 * in the incoming data. normalizeDB drives the cleanup. It reads incoming and stored media,
 * gathers path UUIDs, computes the media to drop, and only then calls deletePathtoDB for each
 * path. The download side compares incoming paths, categories and media against rows read through
 * the model query managers. All database work goes through the one database returned by
 * VirtuallyYoursSupport.getDatabase(), and deleteAll empties the content tables outright.
 */
package com.dallatix.virtuallyyours.cms;

import android.database.Cursor;
import android.text.TextUtils;

import com.dallatix.virtuallyyours.cms.jsonmodels.CategoryPathJson;
import com.dallatix.virtuallyyours.cms.jsonmodels.MediaFileJson;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathFull;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathJson;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathListJson;
import com.dallatix.virtuallyyours.cms.support.UpdateHandlerSupportKt;
import com.dallatix.virtuallyyours.core.models.CategoryPath;
import com.dallatix.virtuallyyours.core.models.MediaFile;
import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds no fields and only static methods, so calls share nothing except what they leave in the
 * database.
 */
public class UpdateHandler {

    /**
     * Maps the cursor's current row to a MediaFile. Text columns that are SQL NULL become empty
     * strings through Objects.toString. The query must select all six named columns, because
     * getColumnIndex returns -1 for a column that is absent.
     */
    private static MediaFile setMediaFile(Cursor cursor) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")),"");
        mediaFile.lastUpdate = Objects.toString(cursor.getString(cursor.getColumnIndex("LastUpdate")),"");
        mediaFile.pathUrl = Objects.toString(cursor.getString(cursor.getColumnIndex("PathUrl")),"");
        mediaFile.fileName = Objects.toString(cursor.getString(cursor.getColumnIndex("Filename")),"");
        mediaFile.idTypeMedia = cursor.getLong(cursor.getColumnIndex("_idTypeMedia"));
        mediaFile.size = cursor.getLong(cursor.getColumnIndex("Size"));
        return mediaFile;
    }

    /**
     * Runs caller-supplied SQL with bound selection args and returns one MediaFile per row, in
     * cursor order.
     */
    public static ArrayList<MediaFile> exeQuery(String sql, String[] selectionArgs){
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, selectionArgs);
        // The result of moveToFirst is ignored. On an empty result the cursor is already after the
        // last row, so the loop never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mediaFiles.add(setMediaFile(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return mediaFiles;
    }

    // Removes the path's language rows for the given languages, then every record left without a remaining path
    public static void deletePathtoDB(long id, ArrayList<Long> idLanguages){
        // Language ids are written into the SQL text as a comma list rather than bound; for
        // example [1, 3] becomes "1,3".
        String paramsLanguages = TextUtils.join(",", idLanguages);
        // Only this path's language rows for the given languages go. Rows in other languages stay
        // and keep the path alive through the next delete.
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote = ? and _idLanguage in (" + paramsLanguages + ")", new String[]{"PATH", String.valueOf(id)});
        // The PATH row goes only when no PATH-tagged language row points to it. For example, path
        // 7 with languages 1 and 2 and idLanguages [1] keeps its row for language 2, so path 7
        // survives.
        VirtuallyYoursSupport.getDatabase().delete("PATH", "_id = ? and _id not in (select _idRemote from TO_LANGUAGE where TypeRemote = ?)", new String[]{String.valueOf(id), "PATH"});
        // Must follow the PATH delete, since it keeps only links whose path row still exists.
        VirtuallyYoursSupport.getDatabase().delete("PATH_CATEGORY_PATH", "_idPath not in (select _id from PATH)", null);
        // Ids of every path still stored are taken after the PATH delete, so a removed path is
        // excluded from all later subqueries. The ids are inlined into each of them.
        String paths = TextUtils.join(",", getIdPaths());
        // Input tables (this one and the next three) keep only rows that a RELATION of a remaining
        // path links as input, with the input type whose X_TYPE_IN code matches. LIKE with no
        // wildcard compares the whole code text.
        VirtuallyYoursSupport.getDatabase().delete("BEACON", "_id not in (select _idIn from RELATION where _idPath in (" + paths + ") and _idTypeIn in (select _id from X_TYPE_IN where Code like 'BCN'))", null);
        VirtuallyYoursSupport.getDatabase().delete("GPS", "_id not in (select _idIn from RELATION where _idPath in (" + paths + ") and _idTypeIn in (select _id from X_TYPE_IN where Code like 'GPS'))", null);
        VirtuallyYoursSupport.getDatabase().delete("PINCODE", "_id not in (select _idIn from RELATION where _idPath in (" + paths + ") and _idTypeIn in (select _id from X_TYPE_IN where Code like 'PIN'))", null);
        VirtuallyYoursSupport.getDatabase().delete("QRCODE", "_id not in (select _idIn from RELATION where _idPath in (" + paths + ") and _idTypeIn in (select _id from X_TYPE_IN where Code like 'QRC'))", null);
        // Output tables follow the same pattern through _idOut and X_TYPE_OUT. Each parent is
        // pruned before its child rows, and the children before their language rows, because each
        // step tests the table pruned just before it.
        VirtuallyYoursSupport.getDatabase().delete("GALLERY", "_id not in (select _idOut from RELATION where _idPath in (" + paths + ") and _idTypeOut in (select _id from X_TYPE_OUT where Code like 'GLR'))", null);
        // Must run after the GALLERY delete, because it reads the gallery ids that remain.
        VirtuallyYoursSupport.getDatabase().delete("GALLERY_ITEM", "_idGallery not in (select _id from GALLERY)", null);
        // TypeRemote tags do not always match table names: gallery items use GLR_ITM, sheets use
        // SHT and AR scenes use PAR_SCN. A new tag must match the value stored in TO_LANGUAGE.
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from GALLERY_ITEM)", new String[]{"GLR_ITM"});
        VirtuallyYoursSupport.getDatabase().delete("SHEET", "_id not in (select _idOut from RELATION where _idPath in (" + paths + ") and _idTypeOut in (select _id from X_TYPE_OUT where Code like 'SHT'))", null);
        VirtuallyYoursSupport.getDatabase().delete("SHEET_ITEM", "_idSheet not in (select _id from SHEET)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from SHEET)", new String[]{"SHT"});
        // The VR chain runs in this order: VR, then its language rows, then hotspots, then the
        // hotspots' language rows.
        VirtuallyYoursSupport.getDatabase().delete("VR", "_id not in (select _idOut from RELATION where _idPath in (" + paths + ") and _idTypeOut in (select _id from X_TYPE_OUT where Code like 'VR'))", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from VR)", new String[]{"VR"});
        VirtuallyYoursSupport.getDatabase().delete("VR_HOTSPOT", "_idVr not in (select _id from VR)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from VR_HOTSPOT)", new String[]{"VR_HOTSPOT"});
        // Unity scenes are pruned by the US_AC output code, and no language rows are removed for
        // them here.
        VirtuallyYoursSupport.getDatabase().delete("UNITY_SCENE", "_id not in (select _idOut from RELATION where _idPath in (" + paths + ") and _idTypeOut in (select _id from X_TYPE_OUT where Code like 'US_AC'))", null);
        // The AR chain goes three levels deep: AR, then hotspots, then hotspot items, each
        // followed by its own language rows.
        VirtuallyYoursSupport.getDatabase().delete("AR", "_id not in (select _idOut from RELATION where _idPath in (" + paths + ") and _idTypeOut in (select _id from X_TYPE_OUT where Code like 'PAR_SCN'))", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from AR)", new String[]{"PAR_SCN"});
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT", "_idAr not in (select _id from AR)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from AR_HOTSPOT)", new String[]{"AR_HOTSPOT"});
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT_ITEM", "_idArHotspot not in (select _id from AR_HOTSPOT)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from AR_HOTSPOT_ITEM)", new String[]{"AR_HOTSPOT_ITEM"});
        // A POI goes only when it is ordered under some path no longer stored and under no
        // remaining path. POIs with no POI_TO_ORDER row stay. For example, a POI ordered under
        // paths 2 and 9 stays when only 9 was removed.
        VirtuallyYoursSupport.getDatabase().delete("POI", "_id in (select _idPoi from POI_TO_ORDER where _idPath not in (" + paths + ")) and _id not in (select _idPoi from POI_TO_ORDER where _idPath in (" + paths + "))", null);
        // POI language rows and category links are cleared after the POI delete, so they match the
        // surviving POIs.
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from POI)", new String[]{"POI"});
        VirtuallyYoursSupport.getDatabase().delete("POI_CATEGORY_POI", "_idPoi not in (select _id from POI)", null);
        // Map items of removed POIs go first, then maps left with no item, then those maps'
        // language rows.
        VirtuallyYoursSupport.getDatabase().delete("MAP_ITEM", "_idPoi not in (select _id from POI)", null);
        VirtuallyYoursSupport.getDatabase().delete("MAP", "_id not in (select _idMap from MAP_ITEM)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from MAP)", new String[]{"MAP"});
        // RELATION rows of removed paths go here. OUTPUT_TO_ORDER is pruned right after, because
        // its test reads the remaining relations.
        VirtuallyYoursSupport.getDatabase().delete("RELATION", "_idPath not in (" + paths + ")", null);
        VirtuallyYoursSupport.getDatabase().delete("OUTPUT_TO_ORDER", "_idRelation not in (select _id from RELATION)", null);
        // Must come after the POI delete, which reads POI_TO_ORDER rows of removed paths. Deleting
        // them earlier would stop that POI delete from ever matching.
        VirtuallyYoursSupport.getDatabase().delete("POI_TO_ORDER", "_idPath not in (" + paths + ")", null);
        // Categories are pruned only after the link tables are cleaned, so a category still linked
        // to a surviving path or POI stays.
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_PATH", "_id not in (select _idCategoryPath from PATH_CATEGORY_PATH)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from X_CATEGORY_PATH)", new String[]{"CATEGORY_PATH"});
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_POI", "_id not in (select _idCategoryPoi from POI_CATEGORY_POI)", null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ? and _idRemote not in (select _id from X_CATEGORY_POI)", new String[]{"CATEGORY_POI"});
        // Runs last, after every language row has been pruned. A media row stays while any
        // language row names its UUID as main media or thumbnail.
        VirtuallyYoursSupport.getDatabase().delete("MEDIA", "UUID not in (select UuidMedia from TO_LANGUAGE) and UUID not in (select UuidMediaThumb from TO_LANGUAGE)", null);
    }

    /**
     * The left join keeps paths that have no language row, and distinct collapses the repeats that
     * come from a path with several language rows. For example, path 3 with rows for languages 1
     * and 2 gives a single 3.
     */
    private static ArrayList<Long> getIdPaths(){
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("select distinct PATH._id from PATH left join TO_LANGUAGE on PATH._id = TO_LANGUAGE._idRemote and TO_LANGUAGE.TypeRemote = ?", new String[]{"PATH"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Returns UUIDs of stored paths absent from the incoming list. Because the language condition
     * sits in a left join, it does not filter paths out. A path with several matching language
     * rows is returned once per row.
     */
    private static ArrayList<String> getPathsToDelete(PathListJson pathListJson, ArrayList<Long> idLanguages){
        ArrayList<String> uuids = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        // The first bound arg fills the TypeRemote placeholder, and the incoming UUIDs follow in
        // order.
        args.add("PATH");
        for(PathJson path : pathListJson.paths){
            args.add(path.uuid);
        }
        // Subtracts the leading "PATH" arg. For example, two incoming paths give args
        // ["PATH","a","b"] and params "?,?".
        String params = placeholders(args.size() - 1);
        String idLang = TextUtils.join(",", idLanguages);
        Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("select UUID from PATH left join TO_LANGUAGE on PATH._id = TO_LANGUAGE._idRemote and TO_LANGUAGE.TypeRemote = ? and TO_LANGUAGE._idLanguage in (" + idLang + ") where UUID not in (" + params + ")", args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            uuids.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return uuids;
    }

    /**
     * Builds count comma-separated question marks. For example, 3 gives "?,?,?" and 0 gives an
     * empty string.
     */
    private static String placeholders(int count){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++){
            if(i > 0){
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Returns UUIDs of stored paths that pathFulls carries again. The in-list is made of
     * getUUIDPathFullJson's strings joined by commas and placed in the SQL text as they are. Only
     * TypeRemote is bound.
     */
    private static ArrayList<String> getPathsToInsertOrdUpdate(ArrayList<PathFull> pathFulls, ArrayList<Long> idLanguages){
        ArrayList<String> uuids = new ArrayList<>();
        String params = TextUtils.join(",", UpdateHandlerSupportKt.getUUIDPathFullJson(pathFulls));
        String idLang = TextUtils.join(",", idLanguages);
        Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("select UUID from PATH left join TO_LANGUAGE on PATH._id = TO_LANGUAGE._idRemote and TO_LANGUAGE.TypeRemote = ? and TO_LANGUAGE._idLanguage in (" + idLang + ") where UUID in (" + params + ")", new String[]{"PATH"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            uuids.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return uuids;
    }

    /**
     * Returns stored media whose UUID appears nowhere in the incoming data. The files themselves
     * are not touched here.
     */
    public static ArrayList<MediaFile> normalizeDB(PathListJson pathListJson, ArrayList<PathFull> pathFulls, ArrayList<Long> idLanguages){
        ArrayList<MediaFile> mediaFileToDelete = new ArrayList<>();
        ArrayList<String> pathUUIDs = new ArrayList<>();
        // Incoming and stored media are read before any path is deleted, so the returned list
        // reflects the database as it was when the call began.
        ArrayList<MediaFileJson> mediaFileJson = getAllMediaFromJson(pathListJson, pathFulls);
        ArrayList<MediaFile> mediaFile = MediaFile.QueryManager.getAllMedia();
        // Both stored paths missing from pathListJson and stored paths that pathFulls sends again
        // are gathered for deletion.
        pathUUIDs.addAll(getPathsToDelete(pathListJson, idLanguages));
        pathUUIDs.addAll(getPathsToInsertOrdUpdate(pathFulls, idLanguages));
        mediaFileToDelete.addAll(getAllMediaToDelete(mediaFile, mediaFileJson));
        // Each UUID is looked up as a row id one at a time. A UUID gathered twice is deleted
        // twice, and the second pass removes only what is orphaned by then.
        for(String uuid : pathUUIDs){
            Path path = Path.QueryManager.getPath(uuid);
            deletePathtoDB(path.id, idLanguages);
        }
        return mediaFileToDelete;
    }

    /**
     * Gathers candidate media for new paths and categories plus all full-path media, then drops
     * those already stored and any repeats.
     */
    public static ArrayList<MediaFileJson> getMediaFileToDownload(PathListJson listJson, List<PathFull> pathFulls){
        return getMediaFileToDownload(getMediaToDownload(listJson, pathFulls));
    }

    /**
     * Keeps the first entry for each UUID that containsMediaFile does not find among stored media
     * and containsMediaFileJson does not find in the result so far.
     */
    private static ArrayList<MediaFileJson> getMediaFileToDownload(ArrayList<MediaFileJson> listJson){
        ArrayList<MediaFileJson> list = new ArrayList<>();
        ArrayList<MediaFile> dbFiles = MediaFile.QueryManager.getAllMedia();
        for(MediaFileJson file : listJson){
            if(!UpdateHandlerSupportKt.containsMediaFile(dbFiles, file.uuid) && !UpdateHandlerSupportKt.containsMediaFileJson(list, file.uuid)){
                list.add(file);
            }
        }
        return  list;
    }

    /**
     * Picks listed media referenced by a new path or new category, then appends every media entry
     * of each PathFull. The same file can be added more than once, and the caller's filter removes
     * repeats.
     */
    private static ArrayList<MediaFileJson> getMediaToDownload(PathListJson listJson, List<PathFull> pathFulls){
        ArrayList<MediaFileJson> listToDownload = new ArrayList<>();
        ArrayList<PathJson> pathJson = getPathsToInsertOrUpdate(listJson.paths);
        ArrayList<CategoryPathJson> categoryPathJsons = getCategoryPathToInsertOrUpdate(listJson.pathCategories);
        for(MediaFileJson mediaFileJson : listJson.mediaFiles){
            for(PathJson path : pathJson){
                // Paths and categories with no mediaUuid are skipped, so a null never reaches
                // equals.
                if(path.mediaUuid != null) {
                    if (path.mediaUuid.equals(mediaFileJson.uuid)) {
                        listToDownload.add(mediaFileJson);
                    }
                }
            }
            for(CategoryPathJson category : categoryPathJsons){
                if(category.mediaUuid != null) {
                    if (category.mediaUuid.equals(mediaFileJson.uuid)) {
                        listToDownload.add(mediaFileJson);
                    }
                }
            }
        }
        // Full-path media are added unfiltered here, whether or not any path references them.
        for(PathFull pathFull : pathFulls){
            if(pathFull.mediaFiles != null) {
                listToDownload.addAll(pathFull.mediaFiles);
            }
        }
        return  listToDownload;
    }

    /**
     * A path counts as new when containsPath finds its UUID in no stored path. Only the first
     * incoming entry with a given UUID is kept.
     */
    private static ArrayList<PathJson> getPathsToInsertOrUpdate(List<PathJson> pathJsons){
        ArrayList<PathJson> listToDownload = new ArrayList<>();
        ArrayList<Path> dbPaths = Path.QueryManager.getPaths();
        for(PathJson pathJsonItem : pathJsons){
            if(!UpdateHandlerSupportKt.containsPath(dbPaths, pathJsonItem.uuid) && !UpdateHandlerSupportKt.containsPathJson(listToDownload, pathJsonItem.uuid)){
                listToDownload.add(pathJsonItem);
            }
        }
        return  listToDownload;
    }

    /**
     * Same rule as for paths, checked against stored category paths.
     */
    private static ArrayList<CategoryPathJson> getCategoryPathToInsertOrUpdate(List<CategoryPathJson> pathJsons){
        ArrayList<CategoryPathJson> listToDownload = new ArrayList<>();
        ArrayList<CategoryPath> dbCategories = CategoryPath.QueryManager.getCategoryPathList();
        for(CategoryPathJson pathJsonItem : pathJsons){
            if(!UpdateHandlerSupportKt.containsCategoryPath(dbCategories, pathJsonItem.uuid) && !UpdateHandlerSupportKt.containsCategoryPathJson(listToDownload, pathJsonItem.uuid)){
                listToDownload.add(pathJsonItem);
            }
        }
        return  listToDownload;
    }

    /**
     * Joins list-level media with each PathFull's media, skipping null lists, and passes the union
     * through distinctMediaFile.
     */
    public static ArrayList<MediaFileJson> getAllMediaFromJson(PathListJson listJson, List<PathFull> pathFulls){
        ArrayList<MediaFileJson> list = new ArrayList<>();
        list.addAll(listJson.mediaFiles);
        for(PathFull full : pathFulls){
            if(full.mediaFiles != null) {
                list.addAll(full.mediaFiles);
            }
        }
        return UpdateHandlerSupportKt.distinctMediaFile(list);
    }

    /**
     * Map keys are ignored. Media from every PathListJson value and every PathFull across all
     * lists are joined, skipping null media lists.
     */
    public static ArrayList<MediaFileJson> getAllMediaFromJson(Map<String,PathListJson> pathListJsons, Map<String,List<PathFull>> pathFullLists){
        ArrayList<MediaFileJson> list = new ArrayList<>();
        for(Map.Entry<String,PathListJson> pathListJson : pathListJsons.entrySet()){
            if(pathListJson.getValue().mediaFiles != null) {
                list.addAll(pathListJson.getValue().mediaFiles);
            }
        }
        for(Map.Entry<String,List<PathFull>>  pathFullList : pathFullLists.entrySet()){
            for(PathFull full : pathFullList.getValue()){
                if(full.mediaFiles != null) {
                    list.addAll(full.mediaFiles);
                }
            }
        }
        return UpdateHandlerSupportKt.distinctMediaFile(list);
    }

    /**
     * Keeps incoming media whose UUID matches no stored file, stopping the inner scan at the first
     * match. The cost is incoming count times stored count.
     */
    public static ArrayList<MediaFileJson> getAllMediaToDownload(List<MediaFile> mediaFiles, List<MediaFileJson> mediaFilesJson){
        ArrayList<MediaFileJson> mediaFileJsons = new ArrayList<>();

        for(MediaFileJson mediaFileJson: mediaFilesJson){
            boolean isPres = false;
            for(MediaFile mediaFile : mediaFiles){
                if(mediaFileJson.uuid.equals(mediaFile.uuid)) {
                    isPres = true;
                    break;
                }
            }
            if(!isPres){
                mediaFileJsons.add(mediaFileJson);
            }
        }
        return mediaFileJsons;
    }

    /**
     * The reverse of the method above: keeps stored files whose UUID matches no incoming entry. An
     * empty incoming list returns every stored file.
     */
    public static ArrayList<MediaFile> getAllMediaToDelete(List<MediaFile> mediaFiles, List<MediaFileJson> mediaFilesJson){
        ArrayList<MediaFile> mediaFilesToDelete = new ArrayList<>();

        for(MediaFile mediaFile: mediaFiles){
            boolean isDelete = true;
            for(MediaFileJson mediaFileJson : mediaFilesJson){
                if(mediaFile.uuid.equals(mediaFileJson.uuid)) {
                    isDelete = false;
                    break;
                }
            }
            if(isDelete){
                mediaFilesToDelete.add(mediaFile);
            }
        }
        return mediaFilesToDelete;
    }

    /**
     * Clears each listed table with no where clause, so order does not matter. From TO_LANGUAGE it
     * removes only rows tagged VR_HOTSPOT, while the other deletes target separately named
     * *_TO_LANGUAGE tables.
     */
    public static void deleteAll(){
        VirtuallyYoursSupport.getDatabase().delete("PATH_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("PATH", null,null);
        VirtuallyYoursSupport.getDatabase().delete("PATH_CATEGORY_PATH", null,null);
        VirtuallyYoursSupport.getDatabase().delete("BEACON", null,null);
        VirtuallyYoursSupport.getDatabase().delete("GPS", null,null);
        VirtuallyYoursSupport.getDatabase().delete("PINCODE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("QRCODE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("GALLERY", null,null);
        VirtuallyYoursSupport.getDatabase().delete("GALLERY_ITEM", null,null);
        VirtuallyYoursSupport.getDatabase().delete("GALLERY_ITEM_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("SHEET", null,null);
        VirtuallyYoursSupport.getDatabase().delete("SHEET_ITEM", null,null);
        VirtuallyYoursSupport.getDatabase().delete("SHEET_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("VR", null,null);
        VirtuallyYoursSupport.getDatabase().delete("VR_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("VR_HOTSPOT", null,null);
        VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "TypeRemote = ?", new String[]{"VR_HOTSPOT"});
        VirtuallyYoursSupport.getDatabase().delete("UNITY_SCENE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT_ITEM", null,null);
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT_ITEM_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("POI", null,null);
        VirtuallyYoursSupport.getDatabase().delete("POI_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("POI_CATEGORY_POI", null,null);
        VirtuallyYoursSupport.getDatabase().delete("MAP_ITEM", null,null);
        VirtuallyYoursSupport.getDatabase().delete("MAP", null,null);
        VirtuallyYoursSupport.getDatabase().delete("MAP_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("RELATION", null,null);
        VirtuallyYoursSupport.getDatabase().delete("OUTPUT_TO_ORDER", null,null);
        VirtuallyYoursSupport.getDatabase().delete("POI_TO_ORDER", null,null);
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_PATH", null,null);
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_PATH_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_POI", null,null);
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_POI_TO_LANGUAGE", null,null);
        VirtuallyYoursSupport.getDatabase().delete("MEDIA", null,null);
    }

}
