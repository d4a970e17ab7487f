/*
 * Maps rows of the RELATION table and turns detected inputs into listener callbacks. Each row
 * links a path, a POI, an input (id plus type id), an output (id plus type id) and restriction
 * ids. The input methods find the relations for an input type code, input id and path, and can
 * require the first relation's POI to be the next one on an ordered path and to be enabled.
 * OutputToOrder then picks which of those relations comes next, and activateCallback dispatches it
 * by its output type code. QueryManager holds the row-reading queries, all run on the shared
 * database from VirtuallyYoursSupport.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.interfaces.RelationListener;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Relation {

    /**
     * Primary key; -1 on objects from the no-argument constructor, and insert never writes the
     * stored key back into this field.
     */
    public long id;
    public long idPath;
    public long idPoi;
    public long idIn;
    public long idTypeIn;
    public long idOut;
    public long idTypeOut;
    public long idRestriction;
    public long idTypeRestriction;

    /**
     * Reads one row at the cursor's current position; the cursor must expose every listed column,
     * and the caller moves and closes it.
     */
    public Relation(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.idPath = cursor.getLong(cursor.getColumnIndex("_idPath"));
        this.idPoi = cursor.getLong(cursor.getColumnIndex("_idPoi"));
        this.idIn = cursor.getLong(cursor.getColumnIndex("_idIn"));
        this.idTypeIn = cursor.getLong(cursor.getColumnIndex("_idTypeIn"));
        this.idOut = cursor.getLong(cursor.getColumnIndex("_idOut"));
        this.idTypeOut = cursor.getLong(cursor.getColumnIndex("_idTypeOut"));
        this.idRestriction = cursor.getLong(cursor.getColumnIndex("_idRestriction"));
        this.idTypeRestriction = cursor.getLong(cursor.getColumnIndex("_idTypeRestriction"));
    }

    /**
     * Every id starts at -1, which is also what getRelationFromId hands back when no row matches.
     */
    public Relation() {
        this.id = -1;
        this.idPath = -1;
        this.idPoi = -1;
        this.idIn = -1;
        this.idTypeIn = -1;
        this.idOut = -1;
        this.idTypeOut = -1;
        this.idRestriction = -1;
        this.idTypeRestriction = -1;
    }

    /**
     * The match covers all eight non-key columns, and the update writes the same values back, so
     * its only effect is the count of matching rows. With zero matches the new rowid is returned,
     * and SQLiteDatabase.insert gives -1 on failure. Example: inserting the same relation twice
     * yields the same id both times. The id field is neither sent nor used in the match.
     */
    public long insert(){
        Log.d("Db_Query","Inserting: " + this.toString());

        ContentValues contentValues = new ContentValues();
        contentValues.put("_idPath", this.idPath);
        contentValues.put("_idPoi", this.idPoi);
        contentValues.put("_idIn", this.idIn);
        contentValues.put("_idTypeIn", this.idTypeIn);
        contentValues.put("_idOut", this.idOut);
        contentValues.put("_idTypeOut", this.idTypeOut);
        contentValues.put("_idRestriction", this.idRestriction);
        contentValues.put("_idTypeRestriction", this.idTypeRestriction);

        // Insert only when no identical row exists; otherwise return the existing row's id
        if (VirtuallyYoursSupport.getDatabase().update("RELATION",
                contentValues,
                "_idPath = ? AND _idPoi = ? AND _idIn = ? AND _idTypeIn = ? AND _idOut = ? AND _idTypeOut = ? AND _idRestriction = ? AND _idTypeRestriction = ?",
                new String[]{String.valueOf(this.idPath),
                        String.valueOf(this.idPoi),
                        String.valueOf(this.idIn),
                        String.valueOf(this.idTypeIn),
                        String.valueOf(this.idOut),
                        String.valueOf(this.idTypeOut),
                        String.valueOf(this.idRestriction),
                        String.valueOf(this.idTypeRestriction)}) == 0)
            return VirtuallyYoursSupport.getDatabase().insert("RELATION",null,contentValues);
        else{
            // Repeats the eight-column match because update reports only how many rows matched,
            // not their key.
            Cursor c = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM RELATION WHERE _idPath = ? AND _idPoi = ? AND _idIn = ? AND _idTypeIn = ? AND _idOut = ? AND _idTypeOut = ? AND _idRestriction = ? AND _idTypeRestriction = ?", new String[]{String.valueOf(this.idPath),
                    String.valueOf(this.idPoi),
                    String.valueOf(this.idIn),
                    String.valueOf(this.idTypeIn),
                    String.valueOf(this.idOut),
                    String.valueOf(this.idTypeOut),
                    String.valueOf(this.idRestriction),
                    String.valueOf(this.idTypeRestriction)});
            // moveToFirst succeeds here because the update just matched at least one row; with
            // several identical rows the first one returned supplies the id.
            c.moveToFirst();
            long r = c.getLong(0);
            c.close();
            return r;
        }
    }

    public void delete(){
        Log.d("Db_Query","Deleting: " + this.toString());

        // Deletes by primary key only, so an object whose id is still -1 removes no row unless one
        // has _id -1.
        VirtuallyYoursSupport.getDatabase().delete("RELATION","_id = ?",new String[]{String.valueOf(this.id)});
    }

    /**
     * Same checks as inputFound, but reports whether an output was activated.
     */
    public static boolean inputFoundWithReturn(long idIn, String typeCodeIn, long idPath, RelationListener listener){
        long idTypeIn = TypeIn.QueryManager.getType(typeCodeIn).id;
        ArrayList<Relation> relations = Relation.QueryManager.getRelations(idTypeIn, idIn, idPath);
        // No relation for this input on this path means nothing to activate.
        if(relations.isEmpty()) return false;

        // Only the first relation's POI is checked: on an ordered path it must be the next POI,
        // and in every case it must be enabled, before any output is chosen.
        if(PoiToOrder.QueryManager.isOrdered(idPath) && !PoiToOrder.QueryManager.isNextPOI(idPath, relations.get(0).idPoi)) return false;
        if(!PoiToOrder.QueryManager.isEnablePOI(idPath, relations.get(0).idPoi)) return false;

        // The list holds relation _id values, which OutputToOrder compares with its idRelation.
        ArrayList<Long> outputIDsList = Relation.getIdListFromRelations(relations);

        // getNextOutput picks among these relations; an INVALID_ID result means none is pending,
        // and false is returned.
        OutputToOrder firstOutput = OutputToOrder.QueryManager.getNextOutput(outputIDsList);
        if(firstOutput.id == VirtuallyYoursSupport.INVALID_ID) return false;
        // getFirstOutput maps the chosen entry back to its relation; if none matches it yields
        // null, activateCallback returns without a callback, and this method still returns true.
        activateCallback(Relation.getFirstOutput(relations, firstOutput), listener);

        return true;
    }

    /**
     * Same lookup and POI checks as inputFoundWithReturn, without reporting whether an output was
     * activated.
     */
    public static void inputFound(long idIn, String typeCodeIn, long idPath, RelationListener listener) {
        long idTypeIn = TypeIn.QueryManager.getType(typeCodeIn).id;
        ArrayList<Relation> relations = Relation.QueryManager.getRelations(idTypeIn, idIn, idPath);
        if(relations.isEmpty()) return;

        if(PoiToOrder.QueryManager.isOrdered(idPath) && !PoiToOrder.QueryManager.isNextPOI(idPath, relations.get(0).idPoi)) return;
        if(!PoiToOrder.QueryManager.isEnablePOI(idPath, relations.get(0).idPoi)) return;

        ArrayList<Long> outputIDsList = Relation.getIdListFromRelations(relations);

        OutputToOrder firstOutput = OutputToOrder.QueryManager.getNextOutput(outputIDsList);
        if(firstOutput == null) return;
        activateCallback(Relation.getFirstOutput(relations, firstOutput), listener);
    }

    /**
     * Like inputFound but skips the POI ordering and enablement checks, so any matching input on
     * the path can activate its next output.
     */
    public static void inputForced(long idIn, String typeCodeIn, long idPath ,RelationListener listener){
        long idTypeIn = TypeIn.QueryManager.getType(typeCodeIn).id;
        ArrayList<Relation> relations = Relation.QueryManager.getRelations(idTypeIn, idIn, idPath);
        if(relations.isEmpty()) return;

        ArrayList<Long> outputIDsList = Relation.getIdListFromRelations(relations);

        OutputToOrder firstOutput = OutputToOrder.QueryManager.getNextOutput(outputIDsList);
        if(firstOutput == null) return;
        activateCallback(Relation.getFirstOutput(relations, firstOutput), listener);
    }

    /**
     * Forced variant that reports activation: false when no relation matches or getNextOutput
     * gives INVALID_ID, true otherwise.
     */
    public static boolean inputForcedWithReturn(long idIn, String typeCodeIn, long idPath, RelationListener listener){
        long idTypeIn = TypeIn.QueryManager.getType(typeCodeIn).id;
        ArrayList<Relation> relations = Relation.QueryManager.getRelations(idTypeIn, idIn, idPath);
        if(relations.isEmpty()) return false;

        ArrayList<Long> outputIDsList = Relation.getIdListFromRelations(relations);

        OutputToOrder firstOutput = OutputToOrder.QueryManager.getNextOutput(outputIDsList);
        if(firstOutput.id == VirtuallyYoursSupport.INVALID_ID) return false;
        activateCallback(Relation.getFirstOutput(relations, firstOutput), listener);

        return true;
    }

    /**
     * Collects each relation's own _id, in list order, for the OutputToOrder lookup.
     */
    private static ArrayList<Long> getIdListFromRelations(ArrayList<Relation> relations){
        ArrayList<Long> outputIDsList = new ArrayList<>();
        for(Relation relation : relations) outputIDsList.add(relation.id);
        return outputIDsList;
    }
    /**
     * Linear search for the relation whose _id equals the chosen entry's idRelation; null when
     * that entry refers to a relation outside the list.
     */
    private static Relation getFirstOutput(ArrayList<Relation> relations, OutputToOrder firstOutput){
        for(Relation relation : relations)
            if(relation.id == firstOutput.idRelation)
                return relation;
        return null;
    }

    /**
     * Activates every relation of the path whose input type is the entry-point type, one callback
     * each, in query row order; an empty result triggers nothing.
     */
    public static void getEntryPoint(long idPath, RelationListener listener){
        ArrayList<Relation> entryPoint = Relation.QueryManager.getEntryPoint(idPath);
        if(entryPoint.isEmpty()) return;
        for(Relation ep : entryPoint) {
            activateCallback(ep, listener);
        }
    }

    /**
     * Looks up the output type from idTypeOut, fetches the target by idOut and passes it with the
     * relation to the matching listener method; unknown codes are ignored. Sheet and gallery
     * lookups go through Objects.requireNonNull, so a missing one throws NullPointerException
     * instead of reaching the listener, while the other lookups hand over whatever they return.
     */
    private static void activateCallback(Relation relation, RelationListener listener){
        if(relation == null) return;
        //get type out
        TypeOut typeOut = TypeOut.QueryManager.getType(relation.idTypeOut);
        // A switch on a String compares with equals, so codes must match exactly, including case.
        switch (typeOut.code){
            case "VR":
                listener.activateVr(Vr.QueryManager.getVr(relation.idOut), relation);
                break;
            case "POI":
                listener.activatePoi(Poi.QueryManager.getPoi(relation.idOut), relation);
                break;
            case "PAR_SCN":
                listener.activateAr(Ar.QueryManager.getAr(relation.idOut), relation);
                break;
            case "SHT":
                listener.activateSheet(Objects.requireNonNull(Sheet.QueryManager.getSheet(relation.idOut)), relation);
                break;
            case "US_AC":
                listener.activateUnityScene(UnityScene.QueryManager.getUnityScene(relation.idOut), relation);
                break;
            case "MAP":
                listener.activateMap(Map.QueryManager.getMap(relation.idOut), relation);
                break;
            case "GLR":
                listener.activateGallery(Objects.requireNonNull(Gallery.QueryManager.getGallery(relation.idOut)), relation);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "Relation{" +
                "id=" + id +
                ", idPath=" + idPath +
                ", idPoi=" + idPoi +
                ", idIn=" + idIn +
                ", idTypeIn=" + idTypeIn +
                ", idOut=" + idOut +
                ", idTypeOut=" + idTypeOut +
                ", idRestriction=" + idRestriction +
                ", idTypeRestriction=" + idTypeRestriction +
                '}';
    }

    /**
     * Input type code marking a path's entry-point relations; QueryManager.getEntryPoint resolves
     * it to a type id.
     */
    public final static String TYPE_ENTRYPOINT = "EPT";

    public static class QueryManager{

        /**
         * Builds one Relation per row, so the query must return every column the cursor
         * constructor reads, hence SELECT * in the callers. An empty result leaves the cursor
         * after last at once and yields an empty list; the cursor is closed before returning.
         */
        public static ArrayList<Relation> exeQuery(String query, String[] params){
            ArrayList<Relation> result = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                result.add(new Relation(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        }

        /**
         * Relations for one input on one path, with no ORDER BY, so row order is whatever the
         * database returns; the input methods rely on the first row's POI.
         */
        public static ArrayList<Relation> getRelations(long idTypeIn, long idIn, long idPath){
            return exeQuery("SELECT * FROM RELATION WHERE _idTypeIn = ? AND _idIn = ? AND _idPath = ?",
                    new String[]{String.valueOf(idTypeIn), String.valueOf(idIn), String.valueOf(idPath)});
        }

        private static ArrayList<Relation> getEntryPoint(long idPath){
            long type = TypeIn.QueryManager.getType(Relation.TYPE_ENTRYPOINT).id;
            return exeQuery("SELECT * FROM RELATION WHERE _idPath = ? AND _idTypeIn = ?",
                    new String[]{String.valueOf(idPath), String.valueOf(type)});
        }

        /**
         * Reverse lookup: every relation on the path that leads to the given output, with the
         * output type given by its code.
         */
        public static ArrayList<Relation> getAllInputFromOutput(long idPath, String typeOutCode, long idOutput ){
            long idTypeOut = TypeOut.QueryManager.getType(typeOutCode).id;
            return exeQuery("SELECT * FROM RELATION WHERE _idPath = ? AND _idTypeOut = ? AND _idOut = ?", new String[]{String.valueOf(idPath), String.valueOf(idTypeOut), String.valueOf(idOutput)});
        }

        public static ArrayList<Relation> getRelationsFromPoi(long idPath, long idPoi){
            return exeQuery("SELECT * FROM RELATION WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        }

        /**
         * Output types reachable from the POI on the path, each type once because of the IN
         * subquery, and only when POI_TO_ORDER has an enabled row for that POI.
         */
        public static ArrayList<TypeOut> getTypeOutFromPoi(long idPath, long idPoi){
            ArrayList<TypeOut> lista = new ArrayList<>();

            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM X_TYPE_OUT WHERE _id IN (SELECT _idTypeOut FROM RELATION WHERE _idPath = ? AND _idPoi IN (SELECT _idPoi FROM POI_TO_ORDER WHERE IsEnabled = 1 AND _idPoi = ?))", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                lista.add(new TypeOut(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return lista;
        }

        /**
         * True as soon as one row exists. The chain goes from the POI's relations with output type
         * code GLR, to the items of those galleries, to their media types, keeping only code AUD;
         * getTypeMediaFromPoi walks the same chain and returns every type.
         */
        @Deprecated
        public static boolean poiHasAudio(long idPath, long idPoi){
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM X_TYPE_MEDIA WHERE Code = 'AUD' AND _id IN (SELECT _idTypeMedia FROM GALLERY_ITEM WHERE _idGallery IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idPoi = ? AND _idTypeOut IN (SELECT _id FROM X_TYPE_OUT WHERE Code = 'GLR') AND _idPoi IN (SELECT _idPoi FROM POI_TO_ORDER WHERE _idPoi = ? AND IsEnabled = 1)))", new String[]{String.valueOf(idPath), String.valueOf(idPoi), String.valueOf(idPoi)});
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }

        /**
         * Distinct media types across all gallery outputs of an enabled POI on the path; idPoi is
         * bound twice, once for each subquery that tests it.
         */
        public static ArrayList<TypeMedia> getTypeMediaFromPoi(long idPath, long idPoi){
            ArrayList<TypeMedia> lista = new ArrayList<>();

            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM X_TYPE_MEDIA WHERE _id IN (SELECT _idTypeMedia FROM GALLERY_ITEM WHERE _idGallery IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idPoi = ? AND _idTypeOut IN (SELECT _id FROM X_TYPE_OUT WHERE Code = 'GLR') AND _idPoi IN (SELECT _idPoi FROM POI_TO_ORDER WHERE _idPoi = ? AND IsEnabled = 1)))", new String[]{String.valueOf(idPath), String.valueOf(idPoi), String.valueOf(idPoi)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                lista.add(new TypeMedia(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return lista;
        }

        /**
         * Returns the first matching row, or a fresh Relation with every id at -1 when none
         * exists, so callers test the id rather than null.
         */
        public static Relation getRelationFromId(long id) {
            ArrayList<Relation> result = exeQuery("SELECT * FROM RELATION WHERE _id = ? ", new String[]{String.valueOf(id)});
            return result.size() > 0 ? result.get(0) : new Relation();
        }
    }

}
