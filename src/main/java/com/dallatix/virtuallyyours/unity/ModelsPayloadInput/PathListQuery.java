/*
 * Holds a paging window plus lists of ids and category tags or ids to include or exclude, with no
 * checks of its own.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

import java.util.ArrayList;

public class PathListQuery {
    public int offset;

    public int limit;

    /**
     * Each list field is null until assigned, so readers must handle null as well as empty.
     */
    public ArrayList<String> categoriesTag;

    public ArrayList<Long> Ids;

    public ArrayList<String> excludeCategoriesTag;

    public ArrayList<Long>categoriesId;

    public ArrayList<Long> excludeCategoriesId;


}
