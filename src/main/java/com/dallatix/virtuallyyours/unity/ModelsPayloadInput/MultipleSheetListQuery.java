/*
 * Holds a paging window, one path id and a list of activator entries.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

public class MultipleSheetListQuery {

    public int offset;

    public int limit;

    /**
     * Primitive, so this is never null and defaults to zero.
     */
    public long pathId;

    /**
     * The array itself is null until assigned.
     */
    public ActivatorPayload activators[];

}
