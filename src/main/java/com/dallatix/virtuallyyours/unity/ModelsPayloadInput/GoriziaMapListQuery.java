/*
 * Public fields only: a path id, a point id and a game object name.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

public class GoriziaMapListQuery {

    public Long pathId;

    /**
     * These Long fields default to null, not zero, when unset.
     */
    public Long poiId;

    public String gameObject;
}
