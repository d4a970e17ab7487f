/*
 * Builds request URLs by appending a language segment and then "list" or "details" to the base
 * path, so base /api with "en" gives /api/en/list.
 */
package com.dallatix.virtuallyyours.cms

import android.net.Uri

class ApiEndpoint(private val apiBaseUrl: String) {

    fun getPathListUrl(language: String): String {
        return getPathUrl(language, "list")
    }

    fun getPathFullUrl(language: String): String {
        return getPathUrl(language, "details")
    }

    private fun getPathUrl(language: String, type: String): String {
        return Uri.Builder()
            .encodedPath(this.apiBaseUrl)
            .appendPath(language)
            .appendPath(type)
            .build().toString()
    }

}
