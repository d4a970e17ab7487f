/*
 * Holds the id, code and editable description a language row binds to.
 */
package com.dallatix.ironvalley.dataprovider

data class LanguageItemViewModel(
    val id: Long,
    val code: String,
    var description: String
) {

}
