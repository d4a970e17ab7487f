package com.dallatix.virtuallyyours.unity.Converter

import android.text.TextUtils

/**
 * Strings are quoted with inner quotes doubled, so ["a'b", 3] gives "'a''b',3" for use inside an
 * IN (...) list. An empty list gives an empty string.
 */
fun sqlInCondition(list: ArrayList<*>): String {
    return TextUtils.join(
        ",",
        list.map { if (it is String) "'${it.replace("'", "''")}'" else it }
    )
}

/**
 * The LIMIT and OFFSET of a list query; a value of 0 or less leaves its clause out. SQLite takes
 * OFFSET only after a LIMIT, so an offset without a limit comes after LIMIT -1, which is no limit.
 */
fun sqlLimitOffset(limit: Int, offset: Int): String {
    var sql = ""
    if (limit > 0) {
        sql += "LIMIT $limit "
    }
    if (offset > 0) {
        if (limit <= 0) {
            sql += "LIMIT -1 "
        }
        sql += "OFFSET $offset"
    }
    return sql
}
