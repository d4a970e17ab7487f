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
