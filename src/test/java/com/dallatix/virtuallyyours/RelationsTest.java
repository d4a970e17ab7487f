/*
 * Runs the relation engine over SampleContent. Relation.inputFound and its forced and returning
 * variants look up an input's relations on a path and report each activated output to a
 * RelationListener. Here that listener is a Recorder, whose list shows what fired and in what
 * order. The tests cover how the output type picks the listener method, how PoiToOrder's order,
 * enabled and visited flags gate a POI, and how OutputToOrder picks one output per input. They
 * also cover the beacon, GPS, QR and PIN lookups and the visit-progress queries.
 */
package com.dallatix.virtuallyyours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallatix.ironvalley.Singletons;
import com.dallatix.virtuallyyours.core.interfaces.RelationListener;
import com.dallatix.virtuallyyours.core.models.Ar;
import com.dallatix.virtuallyyours.core.models.Beacon;
import com.dallatix.virtuallyyours.core.models.Gallery;
import com.dallatix.virtuallyyours.core.models.Gps;
import com.dallatix.virtuallyyours.core.models.Map;
import com.dallatix.virtuallyyours.core.models.OutputToOrder;
import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.PinCode;
import com.dallatix.virtuallyyours.core.models.Poi;
import com.dallatix.virtuallyyours.core.models.PoiToOrder;
import com.dallatix.virtuallyyours.core.models.QrCode;
import com.dallatix.virtuallyyours.core.models.Relation;
import com.dallatix.virtuallyyours.core.models.Sheet;
import com.dallatix.virtuallyyours.core.models.SheetItem;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.models.TypeOut;
import com.dallatix.virtuallyyours.core.models.UnityScene;
import com.dallatix.virtuallyyours.core.models.Vr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The relations engine, the input lookups and the visit progress, on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {
    private long town, mine, square, mill, gps, qr;

    @Before
    public void setUp() throws Exception {
        SampleContent.load("en");
        town = Path.QueryManager.getPath("path-town").id;
        mine = Path.QueryManager.getPath("path-mine").id;
        square = Poi.QueryManager.getPoi("poi-square").id;
        mill = Poi.QueryManager.getPoi("poi-mill").id;
        // The first GPS row that covers the square's centre.
        gps = Gps.QueryManager.getGpsList(45.55, 11.2).get(0).id;
        qr = QrCode.QueryManager.INSTANCE.getQrcodeFromScaninfo("IRONVALLEY-MILL").id;
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Records what each listener method receives, as "method:title-or-id". */
    private static class Recorder extends RelationListener {
        final List<String> got = new ArrayList<>();

        @Override public void activateSheet(Sheet sheet, Relation relation) { got.add("sheet:" + sheet.getToLanguage().title); }
        @Override public void activateGallery(Gallery gallery, Relation relation) { got.add("gallery:" + gallery.uuid); }
        @Override public void activateMap(Map map, Relation relation) { got.add("map:" + map.toLanguage.title); }
        @Override public void activatePoi(Poi poi, Relation relation) { got.add("poi:" + poi.toLanguage.title); }
        @Override public void activateVr(Vr vr, Relation relation) { got.add("vr:" + vr.toLanguage.title); }
        @Override public void activateAr(Ar ar, Relation relation) { got.add("ar:" + ar.toLanguage.title); }
        @Override public void activateUnityScene(UnityScene unityScene, Relation relation) { got.add("scene:" + unityScene.name); }
    }

    /**
     * Runs one input through a fresh Recorder and returns what fired, in call order; an empty list
     * means nothing fired.
     */
    private List<String> found(long idIn, String type, long path) {
        Recorder recorder = new Recorder();
        Relation.inputFound(idIn, type, path, recorder);
        return recorder.got;
    }

    @Test
    public void anInputActivatesItsOutputThroughTheMethodOfItsType() {
        assertEquals(List.of("sheet:The square"), found(gps, "GPS", town));
        assertEquals(List.of("poi:Main square"), found(Beacon.QueryManager.getAllBeacons().get(0).id, "BCN", town));
        Recorder entry = new Recorder();
        // Both entry points go to one recorder, so the list keeps call order: town opens on its
        // map, mine on its entrance sheet.
        Relation.getEntryPoint(town, entry);
        Relation.getEntryPoint(mine, entry);
        assertEquals(List.of("map:Town map", "sheet:The entrance"), entry.got);

        List<String> items = new ArrayList<>();
        // Each item of the square's sheet is an input of its own; in item order they reach a
        // gallery, a VR, an AR, a Unity scene and the mill sheet.
        for (SheetItem item : SheetItem.QueryManager.getSheetItemsFromIdSheet(Sheet.QueryManager.INSTANCE.getSheet("sht-square").getId()))
            items.addAll(found(item.id, "SHT_ITM", town));
        assertEquals(List.of("gallery:glr-square", "vr:Square in 360", "ar:Mill in AR", "scene:Forge", "sheet:The mill"), items);

        assertTrue(Relation.inputFoundWithReturn(gps, "GPS", town, new Recorder()));
        // The returning variant gives false when the input has no relation on that path, as for
        // GPS on mine, or when the type code is unknown.
        assertFalse(Relation.inputFoundWithReturn(gps, "GPS", mine, new Recorder()));
        assertFalse(Relation.inputFoundWithReturn(gps, "XYZ", town, new Recorder()));
    }

    @Test
    public void onAnOrderedPathOnlyTheNextPoiFiresUnlessForced() {
        assertTrue(PoiToOrder.QueryManager.isOrdered(town));
        // Town is ordered and the square comes next, so the mill's QR code fires nothing unless
        // forced.
        assertEquals(List.of(), found(qr, "QRC", town));
        assertFalse(Relation.inputFoundWithReturn(qr, "QRC", town, new Recorder()));

        Recorder forced = new Recorder();
        Relation.inputForced(qr, "QRC", town, forced);
        assertEquals(List.of("sheet:The mill"), forced.got);
        assertTrue(Relation.inputForcedWithReturn(qr, "QRC", town, new Recorder()));

        // Visiting the square makes the mill next, so the plain call now fires.
        PoiToOrder.QueryManager.setVisited(town, square);
        assertEquals(List.of("sheet:The mill"), found(qr, "QRC", town));
        // A free path fires in any order, also once its rows are saved again.
        PoiToOrder.QueryManager.getAllPoiToOrder(mine).get(0).insert();
        assertFalse(PoiToOrder.QueryManager.isOrdered(mine));
        assertEquals(List.of("sheet:The entrance"), found(Gps.QueryManager.getGpsList(45.7, 11.4).get(0).id, "GPS", mine));
    }

    @Test
    public void aDisabledPoiFiresNothing() {
        PoiToOrder row = PoiToOrder.QueryManager.getAllPoiToOrder(town).get(0);
        // The flag is saved through insert; while it is off, the square's GPS fires nothing.
        row.isEnabled = false;
        row.insert();
        assertFalse(PoiToOrder.QueryManager.isEnablePOI(town, square));
        assertEquals(List.of(), found(gps, "GPS", town));
        PoiToOrder.QueryManager.setEnabled(town);
        assertEquals(List.of("sheet:The square"), found(gps, "GPS", town));
    }

    @Test
    public void theNextOutputIsTheLowestUnvisitedOrder() {
        // Adds a second relation from the same GPS input on the square, this one to the gallery,
        // with output order 0.
        Relation toGallery = new Relation();
        toGallery.idPath = town;
        toGallery.idPoi = square;
        toGallery.idIn = gps;
        toGallery.idTypeIn = TypeIn.QueryManager.getType("GPS").id;
        toGallery.idOut = Gallery.QueryManager.exeQuery("SELECT * FROM GALLERY", null).get(0).id;
        toGallery.idTypeOut = TypeOut.QueryManager.getType("GLR").id;
        long galleryRelation = toGallery.insert();
        OutputToOrder first = new OutputToOrder();
        first.idRelation = galleryRelation;
        first.order = 0;
        first.insert();

        // Only the gallery fires, not both outputs: the lowest unvisited order wins.
        assertEquals(List.of("gallery:glr-square"), found(gps, "GPS", town));
        OutputToOrder.QueryManager.setVisited(galleryRelation, true);
        assertEquals(List.of("sheet:The square"), found(gps, "GPS", town));
    }

    @Test
    public void inputLookups() {
        String proximity = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
        // A different minor gives null; the overload with a distance accepts 3.2 and rejects 10.0.
        assertEquals("bcn-square", Beacon.QueryManager.getBeacon(proximity, 1, 1).uuid);
        assertNull(Beacon.QueryManager.getBeacon(proximity, 1, 2));
        assertEquals("bcn-square", Beacon.QueryManager.getBeacon(proximity, 1, 1, 3.2).uuid);
        assertNull(Beacon.QueryManager.getBeacon(proximity, 1, 1, 10.0));

        // 0.0008 degrees north (about 89 m) still matches, while 0.002 degrees (about 222 m) does
        // not.
        assertEquals("gps-square", Gps.QueryManager.getGpsList(45.5508, 11.2).get(0).uuid);
        assertTrue(Gps.QueryManager.getGpsList(45.552, 11.2).isEmpty());

        assertEquals("qr-mill", QrCode.QueryManager.INSTANCE.getQrcodeFromScaninfo("IRONVALLEY-MILL").uuid);
        // QR lookups return null when nothing matches, while PIN lookups return a row with id -1.
        assertNull(QrCode.QueryManager.INSTANCE.getQrcodeFromScaninfo("OTHER"));
        assertEquals("pin-mill", PinCode.QueryManager.getPincodeFromCode("1234").uuid);
        assertEquals(-1, PinCode.QueryManager.getPincodeFromCode("0000").id);
    }

    @Test
    public void poiVisitProgress() {
        assertEquals(square, PoiToOrder.QueryManager.getNextPOI(town).id);
        assertFalse(PoiToOrder.QueryManager.isNextPOI(town, mill));
        PoiToOrder.QueryManager.setVisited(town, square);
        assertTrue(PoiToOrder.QueryManager.isVisited(town, square));
        assertEquals(mill, PoiToOrder.QueryManager.getNextPOI(town).id);
        assertFalse(PoiToOrder.QueryManager.isAllPoiVisited(town));
        PoiToOrder.QueryManager.setVisited(town, mill);
        assertTrue(PoiToOrder.QueryManager.isAllPoiVisited(town));
        PoiToOrder.QueryManager.resetPath(town);
        assertFalse(PoiToOrder.QueryManager.isVisited(town, square));

        // Mill follows square, square precedes mill, and the mill's index is 2.
        assertEquals(mill, PoiToOrder.QueryManager.getAllNextPOI(town, square).get(0).id);
        assertEquals(square, PoiToOrder.QueryManager.getAllPreviousPOI(town, mill).get(0).id);
        assertEquals(2, PoiToOrder.QueryManager.getIndexFrom(town, mill));
        assertFalse(PoiToOrder.QueryManager.isHidden(town, mill));
        assertFalse(PoiToOrder.QueryManager.isAccessibilityPOI(town, mill));

        // The favourite shows in the per-path and overall queries, but a list holding only the
        // square's id yields none.
        PoiToOrder.QueryManager.setFavourite(town, mill);
        assertTrue(PoiToOrder.QueryManager.isFavourite(town, mill));
        assertEquals(1, PoiToOrder.QueryManager.getAllFavouritePoi(town).size());
        assertEquals(0, PoiToOrder.QueryManager.getAllFavouritePoi(new ArrayList<>(List.of(square))).size());
        assertEquals(1, PoiToOrder.QueryManager.getAllFavouritePoi().size());
    }

    @Test
    public void outputVisitProgressOfOnePath() {
        // Marks the output of every town relation as visited.
        for (Relation relation : Relation.QueryManager.exeQuery("SELECT * FROM RELATION WHERE _idPath = ?", new String[]{String.valueOf(town)}))
            OutputToOrder.QueryManager.setVisited(relation.id, true);
        // Every output of the input is visited: nothing fires.
        assertFalse(Relation.inputFoundWithReturn(gps, "GPS", town, new Recorder()));
        assertFalse(Relation.inputForcedWithReturn(gps, "GPS", town, new Recorder()));
        // The other path's outputs, unvisited, don't count.
        assertTrue(OutputToOrder.QueryManager.isAllOutputPoiVisited(town));
        assertFalse(OutputToOrder.QueryManager.isAllOutputPoiVisited(mine));
        OutputToOrder.QueryManager.resetPath(town);
        assertFalse(OutputToOrder.QueryManager.isAllOutputPoiVisited(town));

        // Takes the relation from a sheet item to the square's VR, then adds a hidden output-order
        // row for it at order 9.
        Relation vr = Relation.QueryManager.getAllInputFromOutput(town, "VR", Vr.QueryManager.getVr("vr-square").id).get(0);
        OutputToOrder hidden = new OutputToOrder();
        hidden.idRelation = vr.id;
        hidden.order = 9;
        hidden.isHidden = true;
        hidden.insert();
        // The square sheet's second item is that VR input, now hidden, so it fires nothing.
        assertEquals(List.of(), found(SheetItem.QueryManager.getSheetItemsFromIdSheet(Sheet.QueryManager.INSTANCE.getSheet("sht-square").getId()).get(1).id, "SHT_ITM", town));
        // setEnabledContentVR unhides the path's VR output, which then fires again.
        OutputToOrder.QueryManager.setEnabledContentVR(town);
        assertEquals(List.of("vr:Square in 360"), found(vr.idIn, "SHT_ITM", town));
    }
}
