/*
 * Holds a paging window, an optional path id and lists of ids and category tags or ids to include
 * or exclude.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

import java.util.ArrayList;

public class PoiListQuery {

    public int offset;

    public int limit;

    /**
     * Boxed, so it defaults to null when unset, unlike the int paging fields.
     */
    public Long pathId ;

    public ArrayList<String> categoriesTag;

    public ArrayList<Long> Ids;

    public ArrayList<String> excludeCategoriesTag;

    /**
     * Null until assigned, like the other lists.
     */
    public ArrayList<Long> categoriesId;

    public ArrayList<Long> excludeCategoriesId;

}
