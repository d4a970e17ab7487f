/*
 * Builds a new mutable list of row models, one for each language that Language.QueryManager
 * reports as available, in the order reported. An empty query result gives an empty list.
 */
package com.dallatix.ironvalley.dataprovider

import com.dallatix.virtuallyyours.core.models.Language

class DataProvider {

    companion object {
        fun getLanguages(): MutableList<LanguageItemViewModel> = mutableListOf<LanguageItemViewModel>().also { list ->
            Language.QueryManager.getAllAvailableLanguages().forEach { language ->
                LanguageItemViewModel(
                    language.id,
                    language.code,
                    language.description
                ).also {
                    list.add(it)
                }
            }
        }
    }

}
