/*
 * Holds a paging window plus optional activation and path filters.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

public class MapListQuery {

    public int offset;
    public int limit;
    /**
     * Boxed, so null when unset, while offset and limit default to zero.
     */
    public Long activationId;
    public String activationType;

    public Long pathId;

}
