/*
 * Copies an imported Unity scene into a UnityScene row and records its uuid-to-id pair in
 * UuidMapper.unitySceneMapper, where RelationJson looks up "US_AC" outputs.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.UnityScene;

public class UnitySceneJson {
    public String code;
    public String extra;
    public long id;
    public String lastUpdate;
    public String name;
    public String uuid;

    public UnitySceneJson() {
    }

    public long toVirtually() {
        UnityScene unityScene = new UnityScene();
        unityScene.code = code;
        unityScene.extra=extra;
        unityScene.lastUpdate=lastUpdate;
        unityScene.name = name;
        unityScene.uuid = uuid;
        // The id field is not copied, because the row id comes from insert.
        long idUnityScene = unityScene.insert();
        UuidMapper.unitySceneMapper.put(unityScene.uuid, idUnityScene);
        return idUnityScene;
    }
}
