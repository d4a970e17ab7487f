/*
 * Declares callbacks for reporting request start and end, low disk space, download progress as a
 * percentage, and update availability, outcome or error.
 */
package com.dallatix.virtuallyyours.cms

interface CmsHandlerListener {

    fun onRequestStarted()

    fun onRequestEnded()

    fun onLowDiskSpace()

    fun onDownloadPercentage(percentage: Int)

    fun onDownloadStarted()

    fun onDownloadEnded(successfully: Boolean)

    fun onUpdateExecuted(updateStatus: CmsHandler.UpdateStatus)

    fun onUpdateError(errorDetail: String, isMandatory: Boolean)

    fun onUpdateAvailable(size: Long)

}
