/*
 * Exercises the content database that SampleContent.load builds for English. It covers favourites,
 * the sheet timeline, in-app purchase rows, category and path queries, path and model deletion,
 * import rollback, normalising against a published list, backups, app status and language setup.
 * setUp turns the sample uuids into row ids, since those ids only exist once the rows are
 * inserted. The private helpers titles, ids and iap shape query results or write raw rows. The
 * public count helper answers each row-count assertion by running SELECT COUNT(*) on the database
 * returned by VirtuallyYoursSupport.
 */
package com.dallatix.virtuallyyours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallatix.ironvalley.Singletons;
import com.dallatix.virtuallyyours.cms.BackupManager;
import com.dallatix.virtuallyyours.cms.UpdateHandler;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathFull;
import com.dallatix.virtuallyyours.cms.jsonmodels.PathListJson;
import com.dallatix.virtuallyyours.core.AppStatus;
import com.dallatix.virtuallyyours.core.models.CategoryPath;
import com.dallatix.virtuallyyours.core.models.CategoryPoi;
import com.dallatix.virtuallyyours.core.models.Favourite;
import com.dallatix.virtuallyyours.core.models.Gallery;
import com.dallatix.virtuallyyours.core.models.GalleryItem;
import com.dallatix.virtuallyyours.core.models.IAP;
import com.dallatix.virtuallyyours.core.models.Language;
import com.dallatix.virtuallyyours.core.models.Map;
import com.dallatix.virtuallyyours.core.models.MediaFile;
import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.PathCategoryPath;
import com.dallatix.virtuallyyours.core.models.Poi;
import com.dallatix.virtuallyyours.core.models.PoiCategoryPoi;
import com.dallatix.virtuallyyours.core.models.PoiToOrder;
import com.dallatix.virtuallyyours.core.models.Relation;
import com.dallatix.virtuallyyours.core.models.Sheet;
import com.dallatix.virtuallyyours.core.models.TimeLine;
import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.support.Configurator;
import com.dallatix.virtuallyyours.core.support.LanguageManager;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursDeleteManager;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Favourites, timeline, purchase records, category queries, removal, backups, status and languages. */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {
    /**
     * Row ids of the two sample paths, two of their stops and the English language, read in setUp.
     */
    private long town, mine, square, mill, english;

    @Before
    public void setUp() throws Exception {
        SampleContent.load("en");
        town = Path.QueryManager.getPath("path-town").id;
        mine = Path.QueryManager.getPath("path-mine").id;
        square = Poi.QueryManager.getPoi("poi-square").id;
        mill = Poi.QueryManager.getPoi("poi-mill").id;
        english = Language.QueryManager.getLanguage("en").id;
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void favouritesOfAGalleryAndOfAnItem() {
        long gallery = Gallery.QueryManager.exeQuery("SELECT * FROM GALLERY", null).get(0).id;
        long item = GalleryItem.QueryManager.getGalleryItemsFromIdGallery(gallery).get(0).id;
        Favourite.Companion.add(town, square, item, "GLR_ITM");
        // Adding the same item twice keeps a single favourite, as the size check below shows.
        Favourite.Companion.add(town, square, item, "GLR_ITM");
        // The favourite is found by the item's uuid and type code, not by its row id, and its text
        // is the item's title.
        Favourite favourite = Favourite.Companion.getFavouritesByParent("gi-1", "GLR_ITM");
        assertEquals("The forge", favourite.getToLanguage().title);
        assertEquals(1, Favourite.Companion.getAllFavourites().size());

        // The gallery adds its items that are not favourites yet, once.
        Favourite.Companion.add(town, square, gallery, "GLR");
        Favourite.Companion.add(town, square, gallery, "GLR");
        List<String> titles = new ArrayList<>();
        for (Favourite each : Favourite.Companion.getAllFavourites())
            titles.add(each.getTypeParent() + ":" + each.getToLanguage().title);
        // Sorting makes the check independent of the order getAllFavourites returns.
        titles.sort(null);
        assertEquals(List.of("GLR_ITM:The forge", "GLR_ITM:The market"), titles);
        // This finds the relation whose input is the favourite row, keyed by the type id stored
        // for Favourite.TYPE; a favourite owns exactly one output-order row.
        long relation = Relation.QueryManager.exeQuery("SELECT * FROM RELATION WHERE _idIn = ? AND _idTypeIn = ?",
                new String[]{String.valueOf(favourite.getId()), String.valueOf(TypeIn.QueryManager.getType(Favourite.TYPE).id)}).get(0).id;
        assertEquals(1, count("OUTPUT_TO_ORDER WHERE _idRelation = ?", relation));

        // Removing the item's favourite deletes its relation, that relation's output-order row and
        // its texts, while the market item stays.
        Favourite.Companion.remove("gi-1", "GLR_ITM");
        assertFalse(Favourite.Companion.existFavourite("gi-1", "GLR_ITM"));
        assertEquals(0, count("RELATION WHERE _id = ?", relation));
        assertEquals(0, count("OUTPUT_TO_ORDER WHERE _idRelation = ?", relation));
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote = ? AND _idRemote = ?", Favourite.TYPE, favourite.getId()));
        assertEquals(1, Favourite.Companion.getAllFavourites().size());
    }

    @Test
    public void timelineOfTheSheetsReachedFromSheetItemsInPathOrder() {
        // Adds a relation on the mine path from poi-entrance to the entrance sheet, so that sheet
        // joins the timeline beside the mill sheet of the town path.
        Relation entrance = new Relation();
        entrance.idPath = mine;
        entrance.idPoi = Poi.QueryManager.getPoi("poi-entrance").id;
        entrance.idIn = 99;
        entrance.idTypeIn = 6;
        entrance.idOut = Sheet.QueryManager.INSTANCE.getSheet("sht-entrance").getId();
        entrance.idTypeOut = 2;
        entrance.insert();
        ArrayList<Long> paths = new ArrayList<>(List.of(town, mine));
        // The timeline has one row per reached sheet, titled by that sheet's text.
        assertEquals(List.of("The mill", "The entrance"), titles(TimeLine.QueryManager.getTimeLine(paths)));

        // The paths' subtitles give the order; a text saved again keeps its media.
        ToLanguage townText = ToLanguage.QueryManager.getToLanguage(town, Path.TYPE);
        townText.subtitle = "30";
        townText.insert();
        assertEquals(List.of("The entrance", "The mill"), titles(TimeLine.QueryManager.getTimeLine(paths)));
        assertEquals("m-cover", ToLanguage.QueryManager.getToLanguage(town, Path.TYPE).mediaFile.uuid);

        long millSheet = Sheet.QueryManager.INSTANCE.getSheet("sht-mill").getId();
        // existTimeLine returns the matching row when the sheet is in the timeline. When it is
        // not, as for the square sheet, it returns a row with idSheet -1 rather than null.
        assertEquals(millSheet, TimeLine.QueryManager.existTimeLine(paths, millSheet).idSheet);
        assertEquals(-1, TimeLine.QueryManager.existTimeLine(paths, Sheet.QueryManager.INSTANCE.getSheet("sht-square").getId()).idSheet);
    }

    @Test
    public void purchaseRecordsAreFlagsOnly() {
        // One free row at ordering 0 and two paid rows at orderings 1 and 2, all on the town path
        // and none purchased.
        iap("iap-free", "town.free", 1, 0);
        iap("iap-full", "town.full", 0, 1);
        iap("iap-extra", "town.extra", 0, 2);
        assertEquals(3, IAP.QueryManager.getAllIAP().size());
        // Paid means IsFree is 0, which holds for two of the three rows.
        assertEquals(2, IAP.QueryManager.getAllPaidIap().size());
        assertEquals(2, IAP.QueryManager.getPaidIapByIdPath(town).size());
        assertEquals("town.free", IAP.QueryManager.getFreeIapByIdPath(town).productId);
        assertEquals(0, IAP.QueryManager.getPurchasedIapByIdPath(town).size());
        // With nothing purchased, the max query returns a row with id -1, not null.
        assertEquals(-1, IAP.QueryManager.getMaxPurchasedIapbyIdPath(town).id);

        IAP.QueryManager.setPurchased("town.full");
        assertEquals("town.full", IAP.QueryManager.getMaxPurchasedIapbyIdPath(town).productId);
        // The highest Ordering among purchased rows wins: after both purchases, extra at 2 beats
        // full at 1.
        IAP.QueryManager.setPurchased("town.extra");
        assertEquals("town.extra", IAP.QueryManager.getMaxPurchasedIapbyIdPath(town).productId);
        IAP.QueryManager.setDownloaded("town.full", true);
        assertTrue(IAP.QueryManager.getIapByProductId("town.full").isDownloaded);
        IAP full = IAP.QueryManager.getIapByUUID("iap-full");
        assertTrue(IAP.QueryManager.getIapById(full.id).isPurchased);
        // Deleting through the model leaves the path's other two rows.
        full.delete();
        assertEquals(2, IAP.QueryManager.getIapByIdPath(town).size());
    }

    @Test
    public void categoryAndPathQueries() {
        CategoryPath walks = CategoryPath.QueryManager.getCategoryPathFromTag("walk");
        assertEquals("Walks", walks.toLanguage.title);
        assertEquals("#2E5E3A", walks.color);
        assertEquals(walks.id, CategoryPath.QueryManager.getCategoryPathFromUUID("cat-walk").id);
        assertEquals("walk", CategoryPath.QueryManager.getCategoryPathFromId(walks.id).tag);
        // Unknown ids give objects with id -1 rather than null, for categories and paths alike.
        assertEquals(-1, CategoryPath.QueryManager.getCategoryPathFromId(999).id);
        assertEquals(2, CategoryPath.QueryManager.getCategoryPathList().size());
        assertEquals("cat-walk", PathCategoryPath.QueryManager.getCategoryPathFromPath(town).get(0).uuid);
        assertEquals(List.of(town), ids(Path.QueryManager.getPaths(walks.id)));
        assertEquals(mine, Path.QueryManager.getPathFromTag("mine").id);
        assertEquals(-1, Path.QueryManager.getPath(999).id);

        CategoryPoi history = CategoryPoi.QueryManager.getCategoryPoiFromTag("history");
        assertEquals("History", history.toLanguage.title);
        assertEquals(history.id, CategoryPoi.QueryManager.getCategoryPoiByUUID("pc-history").id);
        assertEquals("history", CategoryPoi.QueryManager.getCategoryPoi(history.id).tag);
        assertEquals(2, CategoryPoi.QueryManager.getCategoryPoiList().size());
        assertEquals(2, PoiCategoryPoi.QueryManager.getCategoryPoiFromPoi(mill).size());
        assertEquals(2, PoiCategoryPoi.QueryManager.getCategoryPoiFromPath(town).size());
        // The lookup by category id keeps the square before the mill. The tag overload finds the
        // nature category, which holds only the mill, so the mill belongs to both categories.
        assertEquals(List.of(square, mill), ids(Poi.QueryManager.getPoisFromCategoryPoi(history.id)));
        assertEquals(List.of(mill), ids(Poi.QueryManager.getPoisFromCategoryPoi("nature")));
        assertEquals("Old mill", Poi.QueryManager.getPoi("poi-mill").toLanguage.title);
    }

    @Test
    public void deletingAPathRemovesItsContentAndNotTheOthers() {
        // Before the delete, the language-based query lists only the photo, while the other query
        // lists nothing for town.
        assertEquals(List.of("m-photo.png"), VirtuallyYoursDeleteManager.getAllMediaToDeleteByLanguage(town));
        assertEquals(List.of(), VirtuallyYoursDeleteManager.getAllMediaToDelete(town));

        // Removes town together with what only it uses. One of the three sample POIs stays, with
        // one POI text, one GPS row and one path text, and no gallery items or map texts remain.
        VirtuallyYoursDeleteManager.deletePath(town);
        assertEquals(List.of(mine), ids(Path.QueryManager.getPaths()));
        assertEquals(1, count("POI"));
        assertEquals(0, count("RELATION WHERE _idPath = ?", town));
        assertEquals(0, count("GALLERY_ITEM"));
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote IN ('GLR_ITM', 'MAP')"));
        assertEquals(1, count("TO_LANGUAGE WHERE TypeRemote = 'POI'"));
        assertEquals(1, count("GPS"));
        assertEquals(1, count("TO_LANGUAGE WHERE TypeRemote = 'PATH'"));
    }

    @Test
    public void anImportThatStopsPartWayLeavesNoRowsAndNoOpenTransaction() {
        // A sheet that lists an item the path does not carry.
        PathFull broken = new Gson().fromJson("{\"uuid\": \"path-broken\", \"title\": \"Broken\", \"sheets\": [{\"uuid\": \"sht-broken\","
                + " \"tag\": \"broken\", \"title\": \"Broken\", \"items\": [\"si-none\"]}]}", PathFull.class);
        // toVirtually throws on the unknown item while it is partway through writing the path.
        assertThrows(NullPointerException.class, () -> broken.toVirtually(english));
        // The failure must have ended the open transaction and kept the path row from being saved.
        assertFalse(VirtuallyYoursSupport.getDatabase().inTransaction());
        assertEquals(0, count("PATH WHERE UUID = ?", "path-broken"));
    }

    @Test
    public void normalizingKeepsOnlyThePublishedPathsAndDeleteAllEmpties() {
        // The square is a stop of the dropped path too.
        PoiToOrder shared = new PoiToOrder();
        shared.idPath = mine;
        shared.idPoi = square;
        shared.insert();
        // The published list names only path-town and no media files, so mine and whatever only it
        // reaches are dropped.
        PathListJson published = new Gson().fromJson("{\"paths\": [{\"uuid\": \"path-town\"}], \"mediaFiles\": []}", PathListJson.class);
        // normalizeDB returns the media files that the published list no longer covers, five here;
        // the languages list holds the English row id.
        ArrayList<MediaFile> unpublished = UpdateHandler.normalizeDB(published, new ArrayList<PathFull>(), new ArrayList<>(List.of(english)));
        assertEquals(5, unpublished.size());
        assertEquals(List.of(town), ids(Path.QueryManager.getPaths()));
        // The dropped path's own media row goes with it.
        assertEquals(4, count("MEDIA"));
        assertEquals(1, count("GPS"));
        assertEquals(0, count("SHEET WHERE UUID = 'sht-entrance'"));
        // The square survives through town even though mine also lists it, so only one POI and its
        // text go.
        assertEquals(2, count("POI"));
        assertEquals(2, count("TO_LANGUAGE WHERE TypeRemote = 'POI'"));

        // The table name is the assertion message, so a failing check names its table.
        UpdateHandler.deleteAll();
        for (String table : new String[]{"PATH", "POI", "RELATION", "SHEET", "GALLERY_ITEM", "VR_HOTSPOT", "UNITY_SCENE", "MEDIA", "X_CATEGORY_PATH"})
            assertEquals(table, 0, count(table));
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote IN ('PATH', 'POI', 'SHT', 'GLR_ITM', 'MAP', 'VR_HOTSPOT', 'CATEGORY_PATH')"));
    }

    @Test
    public void modelDeletesTakeTheirRowsAndTexts() {
        Map map = Map.QueryManager.getMapByUUID("map-town");
        // Each model delete also removes its child rows and its TO_LANGUAGE texts, checked after
        // every call.
        map.delete();
        assertEquals(0, count("MAP_ITEM"));
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote = 'MAP'"));
        Sheet sheet = Sheet.QueryManager.INSTANCE.getSheet("sht-square");
        sheet.delete();
        assertEquals(0, count("SHEET_ITEM"));
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote = ? AND _idRemote = ?", Sheet.TYPE, sheet.getId()));
        Gallery.QueryManager.exeQuery("SELECT * FROM GALLERY", null).get(0).delete();
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote = 'GLR_ITM'"));
        CategoryPath.QueryManager.getCategoryPathFromTag("walk").delete();
        // One category text remains, that of the other sample category.
        assertEquals(1, count("TO_LANGUAGE WHERE TypeRemote = 'CATEGORY_PATH'"));
        Poi.QueryManager.getPoi(mill).delete();
        assertEquals(0, count("TO_LANGUAGE WHERE TypeRemote = ? AND _idRemote = ?", Poi.TYPE, mill));
        Path.QueryManager.getPath(mine).delete();
        assertEquals(List.of(town), ids(Path.QueryManager.getPaths()));
    }

    @Test
    public void backupsAreMadeRestoredAndRemoved() throws IOException {
        Configurator files = VirtuallyYoursConfigurator.getInstance().getConfigurator();
        // The bytes of one content file are kept so they can be compared after the restore.
        File map = new File(files.getAppContentsPath(), "m-map.png");
        byte[] image = Files.readAllBytes(map.toPath());
        // createBackup must put a copy of the contents folder and the database file at their
        // backup locations.
        assertTrue(BackupManager.createBackup());
        assertTrue(new File(files.getAppContentsPathBackup(), "m-map.png").isFile());
        assertTrue(files.getDatabaseFileBackup().isFile());

        // Both the file and the POI table are damaged, so the restore has something visible to
        // undo.
        Files.write(map.toPath(), new byte[]{1});
        VirtuallyYoursSupport.getDatabase().execSQL("DELETE FROM POI");
        // Restoring brings back all three POIs and the original bytes.
        assertTrue(BackupManager.restoreBackup(RuntimeEnvironment.getApplication()));
        assertEquals(3, count("POI"));
        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(map.toPath())));

        assertTrue(BackupManager.removeBackup());
        assertFalse(files.getAppContentsPathBackup().exists());
        assertFalse(files.getDatabaseFileBackup().exists());
        // Once the backup is removed, restore reports false.
        assertFalse(BackupManager.restoreBackup(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void appStatusAndLanguages() {
        AppStatus status = new AppStatus();
        LanguageManager languages = LanguageManager.Companion.getInstance();
        // The sample load sets English as the fallback; setting the current language also writes
        // its code into AppStatus.
        assertEquals("en", status.get(AppStatus.FALLBACK_LANGUAGE));
        languages.setCurrentLanguage(Language.QueryManager.getLanguage("it"));
        assertEquals("it", languages.getCurrentLanguage().code);
        assertEquals("it", status.get(AppStatus.CURRENT_LANGUAGE));

        String version = status.get(AppStatus.VERSION);
        List<Locale> withGerman = List.of(Locale.ENGLISH, Locale.ITALIAN, Locale.GERMAN);
        // Called with the stored version, the list is not applied and German stays out; with the
        // next version German is added.
        languages.setLanguages(withGerman, Locale.ENGLISH, Integer.parseInt(version));
        assertEquals(2, Language.QueryManager.getAllAvailableLanguages().size());
        languages.setLanguages(withGerman, Locale.ENGLISH, Integer.parseInt(version) + 1);
        assertEquals("Deutsch", Language.QueryManager.getLanguage("de").description);
        // A fallback locale that is missing from the offered list throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> languages.setLanguages(withGerman, Locale.FRENCH, 99));
    }

    private void iap(String uuid, String productId, int free, int ordering) {
        // Writes the row straight into the IAP table, bypassing the model, with the purchase and
        // download flags cleared.
        ContentValues values = new ContentValues();
        values.put("_idPath", town);
        values.put("UUID", uuid);
        values.put("ProductId", productId);
        values.put("IsFree", free);
        values.put("IsPurchased", 0);
        values.put("IsDownloaded", 0);
        values.put("Ordering", ordering);
        VirtuallyYoursSupport.getDatabase().insert("IAP", null, values);
    }

    private static List<String> titles(List<TimeLine> rows) {
        List<String> titles = new ArrayList<>();
        for (TimeLine row : rows)
            titles.add(row.title);
        return titles;
    }

    private static List<Long> ids(List<?> rows) {
        List<Long> ids = new ArrayList<>();
        for (Object row : rows)
            ids.add(row instanceof Path ? ((Path) row).id : ((Poi) row).id);
        return ids;
    }

    /**
     * Public so other tests can count rows. from is appended after SELECT COUNT(*) FROM, and args
     * fill its ? marks as strings, so count("RELATION WHERE _idPath = ?", town) binds the town id
     * as text.
     */
    public static long count(String from, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = String.valueOf(args[i]);
        try (Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT COUNT(*) FROM " + from, values)) {
            // COUNT(*) always yields one row, so moving to it cannot fail; try-with-resources
            // closes the cursor.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
