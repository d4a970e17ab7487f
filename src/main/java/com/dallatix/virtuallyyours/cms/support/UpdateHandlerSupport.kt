/*
 * Helpers that compare stored models with JSON models by uuid: membership tests for each list
 * type, uuid lists with each value wrapped in single quotes, and removal of duplicate media files.
 */
package com.dallatix.virtuallyyours.cms.support

import com.dallatix.virtuallyyours.cms.jsonmodels.CategoryPathJson
import com.dallatix.virtuallyyours.cms.jsonmodels.MediaFileJson
import com.dallatix.virtuallyyours.cms.jsonmodels.PathFull
import com.dallatix.virtuallyyours.cms.jsonmodels.PathJson
import com.dallatix.virtuallyyours.cms.jsonmodels.PathListJson
import com.dallatix.virtuallyyours.core.models.CategoryPath
import com.dallatix.virtuallyyours.core.models.MediaFile
import com.dallatix.virtuallyyours.core.models.Path

/**
 * Each contains helper scans the list in order and returns true at the first element whose uuid
 * matches; an empty list gives false.
 */
internal fun containsMediaFile(mediaFiles: ArrayList<MediaFile>, uuid: String): Boolean = mediaFiles.any { it.uuid == uuid }

internal fun containsMediaFileJson(mediaFilesJson: ArrayList<MediaFileJson>, uuid: String): Boolean = mediaFilesJson.any { it.uuid == uuid }

internal fun containsPath(paths: ArrayList<Path>, uuid: String): Boolean = paths.any { it.uuid == uuid }

internal fun containsPathJson(pathsJson: ArrayList<PathJson>, uuid: String): Boolean = pathsJson.any { it.uuid == uuid }

internal fun containsCategoryPath(categoryPaths: ArrayList<CategoryPath>, uuid: String): Boolean = categoryPaths.any { it.uuid == uuid }

internal fun containsCategoryPathJson(categoryPathsJson: ArrayList<CategoryPathJson>, uuid: String): Boolean = categoryPathsJson.any { it.uuid == uuid }

/**
 * The !! throws NullPointerException when paths is null; a uuid abc becomes the string 'abc'.
 */
internal fun getUUIDPathListJson(pathListJson: PathListJson): List<String> = pathListJson.paths!!.map { "'"+it.uuid+"'" }

internal fun getUUIDPathFullJson(lstPathFull: ArrayList<PathFull>): List<String> = lstPathFull.map { "'"+it.uuid+"'" }

/**
 * distinctBy keeps the first element for each uuid in the original order, so uuids [a, b, a]
 * become [a, b].
 */
internal fun distinctMediaFile(lstMediaFile: ArrayList<MediaFileJson>): ArrayList<MediaFileJson> = ArrayList(lstMediaFile.distinctBy { it.uuid })
