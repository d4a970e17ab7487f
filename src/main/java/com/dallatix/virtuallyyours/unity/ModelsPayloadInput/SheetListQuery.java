/*
 * Holds a paging window plus optional path and activation filters.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

public class SheetListQuery {

    public int offset;
    public int limit;
    public Long pathId;
    /**
     * Boxed ids default to null, not zero.
     */
    public Long activationId;
    public String activationType;

}
