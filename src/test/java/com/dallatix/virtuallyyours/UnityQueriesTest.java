package com.dallatix.virtuallyyours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dallatix.ironvalley.Singletons;
import com.dallatix.virtuallyyours.core.models.Ar;
import com.dallatix.virtuallyyours.core.models.CategoryPath;
import com.dallatix.virtuallyyours.core.models.Gps;
import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.PinCode;
import com.dallatix.virtuallyyours.core.models.Poi;
import com.dallatix.virtuallyyours.core.models.Sheet;
import com.dallatix.virtuallyyours.core.models.Vr;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.ActivatorPayload;
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.MultipleSheetListQuery;
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.PathListQuery;
import com.dallatix.virtuallyyours.unity.QueryManager.MapKt;
import com.dallatix.virtuallyyours.unity.QueryManager.PathKt;
import com.dallatix.virtuallyyours.unity.QueryManager.PoiKt;
import com.dallatix.virtuallyyours.unity.QueryManager.SheetKt;
import com.dallatix.virtuallyyours.unity.UnityPayload;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Unity's queries (unity/) on the sample content, imported in Italian. */
@RunWith(RobolectricTestRunner.class)
public class UnityQueriesTest {
    private long town, mine, square;
    private String data;

    @Before
    public void setUp() throws Exception {
        SampleContent.load("it");
        town = Path.QueryManager.getPath("path-town").id;
        mine = Path.QueryManager.getPath("path-mine").id;
        square = Poi.QueryManager.getPoi("poi-square").id;
        data = VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath().getPath();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void pathListWithAndWithoutFilters() throws Exception {
        JSONArray all = new JSONObject(PathKt.getListPath()).getJSONArray("paths");
        assertEquals(List.of("Museo della miniera", "Passeggiata in paese"), values(all, "title"));
        assertEquals(data + "/m-cover.png", all.getJSONObject(1).getString("mediaPath"));

        assertEquals(List.of("Museo della miniera", "Passeggiata in paese"), paths(query()));
        PathListQuery walks = query();
        walks.categoriesTag.add("walk");
        assertEquals(List.of("Passeggiata in paese"), paths(walks));
        PathListQuery museums = query();
        museums.categoriesId.add(CategoryPath.QueryManager.getCategoryPathFromUUID("cat-museum").id);
        assertEquals(List.of("Museo della miniera"), paths(museums));
        PathListQuery notWalks = query();
        notWalks.excludeCategoriesTag.add("walk");
        assertEquals(List.of("Museo della miniera"), paths(notWalks));
        walks.excludeCategoriesTag.add("walk");
        assertEquals(List.of(), paths(walks));
        PathListQuery byId = query();
        byId.Ids = new ArrayList<>(List.of(town));
        assertEquals(List.of("Passeggiata in paese"), paths(byId));
        PathListQuery page = query();
        page.limit = 1;
        page.offset = 1;
        assertEquals(List.of("Passeggiata in paese"), paths(page));
        PathListQuery skipOnly = query();
        skipOnly.offset = 1;
        assertEquals(List.of("Passeggiata in paese"), paths(skipOnly));
    }

    @Test
    public void poiListWithFiltersAndPoiDetails() throws Exception {
        assertEquals(List.of("Piazza grande", "Vecchio mulino"), pois("", ""));
        assertEquals(List.of("Vecchio mulino"), pois("\"nature\"", ""));
        assertEquals(List.of("Piazza grande"), pois("", "\"nature\""));
        String skipOnly = "{\"pathId\": " + town + ", \"categoriesId\": [], \"excludeCategoriesId\": [], \"categoriesTag\": [], \"excludeCategoriesTag\": [], \"offset\": 1}";
        assertEquals(List.of("Vecchio mulino"), values(new JSONObject(PoiKt.getListPoi(skipOnly)).getJSONArray("pois"), "title"));

        JSONObject details = new JSONObject(PoiKt.getPoiDetails(Poi.QueryManager.getPoi(square), Path.QueryManager.getPath(town)));
        assertEquals(square, details.getLong("id"));
        assertEquals("Il cuore del paese", details.getString("subtitle"));
    }

    @Test
    public void mapsFromTheEntryPointFromAnInputAndOfAPoi() throws Exception {
        JSONArray maps = new JSONObject(MapKt.getListMap(town, "EPT", 0)).getJSONArray("maps");
        assertEquals(1, maps.length());
        JSONObject map = maps.getJSONObject(0);
        assertEquals("Mappa del paese", map.getString("title"));
        assertEquals(data + "/m-map.png", map.getString("mediaPath"));
        JSONArray items = map.getJSONArray("mapItems");
        // Only the next POI of the ordered path activates: the square's sheet, not the mill's.
        assertEquals("SHT", items.getJSONObject(0).getString("activationType"));
        assertEquals(String.valueOf(Sheet.QueryManager.INSTANCE.getSheet("sht-square").getId()), items.getJSONObject(0).getString("activationId"));
        assertFalse(items.getJSONObject(1).has("activationType"));
        assertEquals(square, items.getJSONObject(0).getLong("poiId"));

        long pin = PinCode.QueryManager.getPincodeFromCode("1234").id;
        assertEquals(map.toString(), new JSONObject(MapKt.getListMap(town, "PIN", pin)).getJSONArray("maps").getJSONObject(0).toString());

        assertEquals(map.getLong("id"), new JSONObject(MapKt.getMapFromPoiPath(square, town)).getLong("id"));
        assertEquals("{}", MapKt.getMapFromPoiPath(Poi.QueryManager.getPoi("poi-entrance").id, town));

        List<Long> townMap = List.of(map.getLong("id"));
        assertEquals(townMap, MapKt.getIdMapFromMapTag(new ArrayList<>(List.of("town", "mine"))));
        assertEquals(townMap, MapKt.getIdMapFromPath(new ArrayList<>(List.of(town, mine))));
        assertEquals(townMap, MapKt.getIdMapFromCategoryPath(new ArrayList<>(), new ArrayList<>(List.of("walk"))));
        assertEquals(List.of(), MapKt.getIdMapFromCategoryPath(new ArrayList<>(), new ArrayList<>(List.of("museum"))));

        // A map without media has an empty media path.
        VirtuallyYoursSupport.getDatabase().execSQL("UPDATE TO_LANGUAGE SET UuidMedia = '' WHERE TypeRemote = ?", new Object[]{"MAP"});
        assertEquals("", new JSONObject(MapKt.getListMap(town, "EPT", 0)).getJSONArray("maps").getJSONObject(0).getString("mediaPath"));
        assertEquals("", new JSONObject(MapKt.getMapFromPoiPath(square, town)).getString("mediaPath"));
    }

    @Test
    public void sheetsOfInputsWithEveryKindOfSheetItem() throws Exception {
        MultipleSheetListQuery inputs = new MultipleSheetListQuery();
        inputs.pathId = town;
        ActivatorPayload gps = new ActivatorPayload();
        gps.type = Gps.TYPE;
        gps.id = Gps.QueryManager.getGpsList(45.55, 11.2).get(0).id;
        inputs.activators = new ActivatorPayload[]{gps};
        JSONObject activated = SheetKt.getListSheetFromInputs(inputs).getJSONArray("activatedList").getJSONObject(0);
        assertEquals(gps.id, activated.getJSONObject("activator").getLong("id"));
        JSONObject sheet = activated.getJSONObject("list").getJSONArray("sheets").getJSONObject(0);
        assertEquals("La piazza", sheet.getString("title"));
        assertEquals(square, sheet.getLong("poiId"));
        assertEquals(data + "/m-photo.png", sheet.getString("mediaPath"));

        JSONArray items = sheet.getJSONArray("sheetItems");
        assertEquals(List.of("GLR", "VR", "PAR_SCN", "US_AC", "SHT"), values(items, "type"));
        JSONObject gallery = new JSONObject(items.getJSONObject(0).getString("extraData"));
        assertEquals(List.of("La forgia", "Il mercato"), values(gallery.getJSONArray("galleryItems"), "title"));
        assertEquals(List.of("IMG", ""), values(gallery.getJSONArray("galleryItems"), "mediaType"));
        JSONObject vr = new JSONObject(items.getJSONObject(1).getString("extraData"));
        assertEquals("Fontana", vr.getJSONArray("hotspots").getJSONObject(0).getString("title"));
        assertEquals(data + "/m-pano.png", vr.getString("mediaPath"));
        JSONObject ar = new JSONObject(items.getJSONObject(2).getString("extraData"));
        assertEquals("Inquadra la ruota del mulino", ar.getString("instructions"));
        assertEquals(data + "/m-photo.png", ar.getJSONArray("markers").getJSONObject(0).getJSONArray("contentPaths").getString(0));
        assertEquals("FORGE", new JSONObject(items.getJSONObject(3).getString("extraData")).getString("code"));
        assertEquals("Il mulino", new JSONObject(items.getJSONObject(4).getString("extraData")).getString("title"));

        // An input of another path gives no sheet; the entry point of a path gives its sheet.
        assertEquals(0, SheetKt.getListSheet(mine, Gps.TYPE, gps.id).getJSONArray("sheets").length());
        assertEquals("L'ingresso", SheetKt.getListSheet(mine, "EPT", -1).getJSONArray("sheets").getJSONObject(0).getString("title"));
    }

    @Test
    public void arAndVrPayloadsAndMessages() throws Exception {
        Ar ar = Ar.QueryManager.getAr(Ar.QueryManager.exeQuery("SELECT * FROM AR", null).get(0).id);
        JSONObject arPayload = UnityPayload.getArPayload(ar, "/content");
        JSONObject marker = arPayload.getJSONArray("markers").getJSONObject(0);
        assertEquals("wheel-01", marker.getString("id"));
        assertEquals("Ruota", marker.getString("title"));
        assertEquals("img", marker.getString("contentType"));
        JSONObject arMessage = UnityPayload.getArMessage(arPayload);
        assertEquals("Pikkart", arMessage.getString("Type"));
        assertEquals(arPayload.toString(), arMessage.getString("Payload"));

        JSONObject vrPayload = UnityPayload.getVrPayload(Vr.QueryManager.getVr("vr-square"), "/content", true);
        assertEquals("/content/m-pano.png", vrPayload.getString("mediaPath"));
        assertEquals("IMG360", vrPayload.getString("mediaType"));
        assertEquals(true, vrPayload.getBoolean("isTablet"));
        assertEquals("Vr", UnityPayload.getVrMessage(vrPayload).getString("Type"));
    }

    private static PathListQuery query() {
        PathListQuery query = new PathListQuery();
        query.categoriesTag = new ArrayList<>();
        query.categoriesId = new ArrayList<>();
        query.excludeCategoriesTag = new ArrayList<>();
        query.excludeCategoriesId = new ArrayList<>();
        return query;
    }

    private static List<String> paths(PathListQuery query) throws Exception {
        return values(new JSONObject(PathKt.getListPath(query)).getJSONArray("paths"), "title");
    }

    private List<String> pois(String categoriesTag, String excludeCategoriesTag) throws Exception {
        String payload = "{\"pathId\": " + town + ", \"categoriesId\": [], \"excludeCategoriesId\": [], \"categoriesTag\": ["
                + categoriesTag + "], \"excludeCategoriesTag\": [" + excludeCategoriesTag + "]}";
        return values(new JSONObject(PoiKt.getListPoi(payload)).getJSONArray("pois"), "title");
    }

    static List<String> values(JSONArray array, String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            values.add(array.getJSONObject(i).getString(key));
        return values;
    }
}
