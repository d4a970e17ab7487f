/*
 * Turns AR and VR model records into JSON payloads and wraps each payload in a typed message
 * envelope. A caller first builds a payload with getArPayload or getVrPayload, then passes it to
 * getArMessage or getVrMessage respectively. Media file names are resolved against the caller's
 * mediaDir, and media type codes are looked up through TypeMedia.QueryManager. Each JSONException
 * is printed and swallowed, so a returned object may be only partly filled.
 */
package com.dallatix.virtuallyyours.unity;

import com.dallatix.virtuallyyours.core.models.Ar;
import com.dallatix.virtuallyyours.core.models.ArHotspot;
import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.models.TypeMedia;
import com.dallatix.virtuallyyours.core.models.Vr;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPayload
{

    public static JSONObject getArMessage(JSONObject payload)
    {
        JSONObject message = new JSONObject();
        try {
            message.put("Type", "Pikkart");
            // The payload is stored as a JSON string rather than a nested object, so a receiver
            // must parse the "Payload" value a second time.
            message.put("Payload", payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
    public static JSONObject getArPayload(Ar ar,String mediaDir)
    {
        JSONArray jsonArMarkers=new JSONArray();
        // Each hotspot becomes one marker, so an AR record with no hotspots yields an empty
        // "markers" array.
        for(ArHotspot arHotspot : ar.arHotspots)
        {

            JSONArray jsonArUrls=new JSONArray();
            for(ToLanguage arTlMediaFile : arHotspot.arHotspotItemsToLanguage)
            {
                // Joins mediaDir with each localized file name, e.g. "/media" and "a.png" give
                // "/media/a.png".
                jsonArUrls.put(new File(mediaDir, arTlMediaFile.mediaFile.fileName).getPath());
            }
            String contentType = TypeMedia.QueryManager
                    .getType(arHotspot.idTypeMedia).code;

            JSONObject jsonMarker=new JSONObject();
            try
            {
                jsonMarker.put("id", arHotspot.hotspotId);
                jsonMarker.put("title", arHotspot.toLanguage.title);
                jsonMarker.put("contentPaths", jsonArUrls);
                jsonMarker.put("logoId", arHotspot.logoId);
                // The AR content type is lowercased, whereas the VR "mediaType" keeps the code's
                // original case.
                jsonMarker.put("contentType", contentType.toLowerCase());
                // The marker is added only after all its fields are set, so an exception above
                // drops that hotspot from the array.
                jsonArMarkers.put(jsonMarker);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        JSONObject jsonPayload = new JSONObject();
        try
        {
            jsonPayload.put("mode", ar.mode);
            jsonPayload.put("model", ar.model);
            jsonPayload.put("viewMode", ar.viewMode);
            // Trailing whitespace is stripped from the instructions text
            jsonPayload.put("instructions",ar.toLanguage.
                    description.replaceFirst("\\s++$", ""));
            jsonPayload.put("markers", jsonArMarkers);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonPayload;
    }
    public static JSONObject getVrPayload(Vr vr,String mediaDir,boolean isTablet)
    {
        JSONObject jsonVrPayload = new JSONObject();

        try {
            jsonVrPayload.put("frameType",vr.frameType);
            jsonVrPayload.put("layout3d",vr.layout3d);
            jsonVrPayload.put("mappingLayout", vr.mappingLayout);
            jsonVrPayload.put("mediaType",TypeMedia.QueryManager
                    .getType(vr.idTypeMedia).code);
            jsonVrPayload.put("mediaPath", new File(mediaDir,
                    vr.toLanguage.mediaFile.fileName));
            jsonVrPayload.put("mode", vr.mode);
            jsonVrPayload.put("rotation", vr.rotation);
            // The caller's device flag passes through unchanged.
            jsonVrPayload.put("isTablet",isTablet);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonVrPayload;
    }
    public static JSONObject getVrMessage(JSONObject payload)
    {
        JSONObject message = new JSONObject();
        try {
            message.put("Type", "Vr");
            message.put("Payload", payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
