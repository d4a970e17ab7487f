package com.dallatix.virtuallyyours.cms.support

import java.io.File

/**
 * Overwrites an existing destination; directories are copied with their contents. A file that
 * can't be copied stops the copy and gives false.
 */
fun copyFile(sourceFile: File, destinationFile: File): Boolean  = sourceFile.copyRecursively(destinationFile, true) { _, _ -> OnErrorAction.TERMINATE }

fun delete(file: File): Boolean  = file.deleteRecursively()

/**
 * A path with no slash is returned whole.
 */
fun getName(fullPath: String): String  = fullPath.substringAfterLast("/")

/**
 * A name with no dot is returned whole, so "readme" gives "readme".
 */
fun getExtension(filename: String): String = filename.substringAfterLast(".")
