/*
 * Runs one content update for a language. checkForUpdate fetches the path list, compares its stamp
 * with the stored one, fetches full path data when any path is new or changed, and reports the
 * media byte total. The caller then calls skipUpdate or startUpdate. startUpdate checks disk
 * space, makes a backup, downloads the media, and then writeOnVirtually rewrites the database,
 * removes the backup and saves the new stamp. The check stores its results in fields, so
 * startUpdate needs a successful checkForUpdate first, and every outcome ends in downloadExecuted
 * or onRemoteFailed.
 */
package com.dallatix.virtuallyyours.cms

import android.content.Context
import android.util.Log
import android.util.TimingLogger
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.dallatix.utilities.FileSystemUtilities
import com.dallatix.utilities.NetworkUtilities
import com.dallatix.virtuallyyours.cms.downloadManager.DownloadableFile
import com.dallatix.virtuallyyours.cms.downloadManager.FileDownloadManager
import com.dallatix.virtuallyyours.cms.jsonmodels.MediaFileJson
import com.dallatix.virtuallyyours.cms.jsonmodels.PathFull
import com.dallatix.virtuallyyours.cms.jsonmodels.PathListJson
import com.dallatix.virtuallyyours.cms.support.getExtension
import com.dallatix.virtuallyyours.core.models.Language
import com.dallatix.virtuallyyours.core.models.MediaFile
import com.dallatix.virtuallyyours.core.models.Path
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator
import java.io.File
import kotlinx.coroutines.runBlocking

class CmsHandler(val context: Context, private val apiEndpointUrl: String, var mLanguage: Language, val mCmsHandlerListener: CmsHandlerListener) {
    private val apiEndpoint = ApiEndpoint(apiEndpointUrl)
    /**
     * Set to true only at the end of the write block in writeOnVirtually. It decides whether the
     * update reports UPDATED or a database failure.
     */
    private var mExecuted = false
    private var mPathListJson: PathListJson? = null
    /**
     * Holds the remote stamp. It is saved to preferences only after a full write, so an
     * interrupted update keeps the old stamp and the next check offers the update again.
     */
    private var mLastUpdate = ""
    /**
     * Stays empty when no path needs full data, and writeOnVirtually then writes only the path
     * list.
     */
    private var mPathFull: List<PathFull> = listOf()
    private var mMediaToDownload = arrayListOf<MediaFileJson>()

    /**
     * NOTUPDATED follows a failure when old content exists. NOUPDATEAVAILABLE means the stored and
     * remote stamps match.
     */
    enum class UpdateStatus {
        UPDATED, SKIPPED, NOTUPDATED, NOUPDATEAVAILABLE
    }

    //region LIFE-CYCLE
    fun checkForUpdate() {
        if (NetworkUtilities.isNetworkConnected(context)) {
            mCmsHandlerListener.onRequestStarted()
            NetworkHandler.getPathList(apiEndpoint.getPathListUrl(mLanguage.code), object : ParsedRequestListener<PathListJson> {
                override fun onResponse(pathListJson: PathListJson) {
                    mLastUpdate = pathListJson.lastUpdate
                    mPathListJson = pathListJson
                    val lastUpdate = PathListJson.getLastUpdate(context, mLanguage.code)
                    // On a first run no stamp is stored, so this always takes the download branch.
                    if (lastUpdate != null && lastUpdate == pathListJson.lastUpdate) {
                        Log.i(CmsHandler::class.java.name, "No update available")
                        downloadExecuted(UpdateStatus.NOUPDATEAVAILABLE)
                    } else { //PathFull DOWNLOAD
                        val paths2Download = arrayListOf<String>()
                        val storedPaths = Path.QueryManager.getPaths()
                        // A remote path is queued when no stored path has its uuid, or when the
                        // stored language stamp differs. Example: stored A(1) and remote A(2),
                        // B(1) gives [A, B].
                        for (pathFromJson in mPathListJson!!.paths!!) {
                            var found = false
                            for (path in storedPaths) {
                                if (path.uuid == pathFromJson.uuid) {
                                    if (path.toLanguage.lastUpdate != pathFromJson.lastContentUpdate) {
                                        paths2Download.add(pathFromJson.uuid)
                                    }
                                    found = true
                                }
                            }
                            if (!found) {
                                paths2Download.add(pathFromJson.uuid)
                            }
                        }
                        // Only the count of queued paths is used here. The request fetches full
                        // data for the whole language, not only the queued uuids.
                        if (paths2Download.size > 0) {
                            NetworkHandler.getPathFull(apiEndpoint.getPathFullUrl(mLanguage.code), object : NetworkHandler.HandlerInterface<List<PathFull>> {
                                override fun onComplete(pathFulls: List<PathFull>) {
                                    mPathFull = pathFulls
                                    mMediaToDownload = UpdateHandler.getMediaFileToDownload(pathListJson, mPathFull)
                                    mCmsHandlerListener.onRequestEnded()
                                    // Passes the byte total to the listener, which then chooses
                                    // startUpdate or skipUpdate.
                                    mCmsHandlerListener.onUpdateAvailable(getTotalSize(mMediaToDownload))
                                }

                                override fun onError(e: Throwable) {
                                    Log.e(CmsHandler::class.java.name, "onError: ${e.message}")
                                    onRemoteFailed(e.message ?: e.toString())
                                }
                            })
                        } else {
                            // Nothing changed, so the media list is worked out against the current
                            // mPathFull, which may be empty.
                            mMediaToDownload = UpdateHandler.getMediaFileToDownload(pathListJson, mPathFull)
                            mCmsHandlerListener.onRequestEnded()
                            mCmsHandlerListener.onUpdateAvailable(getTotalSize(mMediaToDownload))
                        }
                    }
                }

                override fun onError(anError: ANError) {
                    Log.e(CmsHandler::class.java.name, "onError: $anError")
                    // Network errors go the same way as every other failure, so the stored stamp
                    // decides whether the error blocks the app.
                    onRemoteFailed(anError.toString())
                }
            })
        } else {
            onRemoteFailed("No network available")
        }
    }

    fun skipUpdate() {
        downloadExecuted(UpdateStatus.SKIPPED)
    }

    fun startUpdate() { //MEDIA FILE VERIFICATION
        mCmsHandlerListener.onRequestStarted()
        if (mPathListJson == null) {
            throw IllegalStateException("PathListJson is null, call checkForUpdate() before calling skipUpdate()")
        }
        val filesToDownload = arrayListOf<DownloadableFile>()
        for (media in mMediaToDownload) {
            // Local names are uuid plus the URL's extension, the same form that
            // renameFileMediaOnDB gives to database records.
            filesToDownload.add(DownloadableFile(media.url, "${media.uuid}.${getExtension(media.url)}", media.size))
        }
        mCmsHandlerListener.onRequestEnded()
        // When free space is below the summed download size, the listener is told and neither the
        // backup nor the download happens.
        if (FileSystemUtilities.getAvailableSpace(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath) < DownloadableFile.getSize(filesToDownload)) {
            mCmsHandlerListener.onLowDiskSpace()
        } else {
            downloadPathFullMedia(filesToDownload)
        }
    }

    private fun downloadPathFullMedia(files: List<DownloadableFile>) {
        mCmsHandlerListener.onRequestStarted()
        // runBlocking holds the calling thread until the backup finishes. The download starts only
        // when a backup was created; otherwise the failure is reported.
        val backupCreated = runBlocking { BackupManager.createBackup() }
        if (backupCreated) {
            mCmsHandlerListener.onRequestEnded()
            startDownloadTask(files)
        } else {
            onRemoteFailed("Error while creating the backup")
        }
    }

    private fun startDownloadTask(files: List<DownloadableFile>) {
        mCmsHandlerListener.onDownloadStarted()
        // This flag stays true from the start of the download until the database write in
        // writeOnVirtually clears it. A true flag means an update did not finish.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putBoolean("updatestarted", true).apply()
        NetworkHandler.downloadFiles(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.toString(), files, object : FileDownloadManager.MultipleDownloadHandler {
            override fun onDownloadFailed() {
                onRemoteFailed("Error while downloading media")
                // The failure goes through onRemoteFailed first, then the download end is reported
                // as unsuccessful.
                mCmsHandlerListener.onDownloadEnded(false)
            }

            override fun onDownloadCompleted() {
                mCmsHandlerListener.onDownloadEnded(true)
                writeOnVirtually()
            }

            override fun onDownloadProgress(bytesWritten: Long, totalSize: Long, percentage: Double) {
                // The percentage is recomputed from the bytes instead of using the passed value.
                // Example: 250 of 1000 bytes gives 25. An unknown total of 0 gives -1.
                val percentage = (if (totalSize > 0) {
                    (bytesWritten * 1.0) / totalSize * 100
                } else {
                    -1.0
                }).toInt()
                mCmsHandlerListener.onDownloadPercentage(percentage)
            }
        })
    }

    private fun writeOnVirtually() {
        runBlocking {
            val logger = TimingLogger("writeOnVirtually", "writeOnVirtually")
            val languages = Language.QueryManager.getAllAvailableLanguages().mapTo(arrayListOf<Long>()) { it.id }
            val list = ArrayList<PathFull>(mPathFull.size)
            list.addAll(mPathFull)
            // normalizeDB gets a copy of the path data and the ids of all languages. It returns
            // media records whose files are then deleted from the contents directory.
            val arrayList = UpdateHandler.normalizeDB(mPathListJson!!, list, languages)
            for (media in arrayList) {
                File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath, media.fileName).delete()
            }
            logger.addSplit("normalizeDB")
            // The path list is written first, then each full path in order. The inner runBlocking
            // finishes each path before the next one starts.
            mPathListJson!!.toVirtually(mLanguage.id)
            for (pathFull in mPathFull) {
                runBlocking { pathFull.toVirtually(mLanguage.id) }
            }
            logger.addSplit("toVirtually")
            logger.addSplit("copyAndDelete")
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putBoolean("updatestarted", false).apply()
            BackupManager.removeBackup()
            logger.addSplit("removeBackup")
            // Stamps for every language are cleared but only the current one is stored again, so
            // other languages see an update on their next check.
            for (language in Language.QueryManager.getAllAvailableLanguages()) {
                PathListJson.removeLastUpdate(context, language.code)
            }
            PathListJson.setLastUpdate(context, mLastUpdate, mLanguage.code)
            // Runs after the writes, so the new database records also get the uuid-based names
            // used for the downloaded files.
            renameFileMediaOnDB()
            mExecuted = true
            logger.addSplit("other")
            logger.dumpToLog()
        }

        // If the block throws, the exception propagates and neither branch runs.
        if (mExecuted) {
            downloadExecuted(UpdateStatus.UPDATED)
        } else {
            onRemoteFailed("Failed to save data on DB")
        }
    }

    //endregion
    //region NORMALIZE DB
    internal fun renameFileMediaOnDB() {
        for (media in MediaFile.getAllMedia()) {
            // Example: uuid "abc" and fileName "photo.jpg" give "abc.jpg". Files already named
            // this way are left alone.
            val newFilename = "${media.uuid}.${getExtension(media.fileName)}"
            if (newFilename != media.fileName) { //IF MEDIA FILENAME ISN'T EQUAL TO
                // NEW FILENAME RENAME IT
                MediaFile.renameFile(media, newFilename)
            }
        }
    }
    //endregion
    //region UTILS
    private fun getTotalSize(mediaFileJsons: ArrayList<MediaFileJson>): Long {
        var size = 0L
        for (mediaFileJson in mediaFileJsons) {
            // Each entry's size is converted to Int before it is added to the Long total.
            size += mediaFileJson.size.toInt()
        }
        return size
    }

    internal fun onRemoteFailed(errorDetail: String?) {
        val lastUpdate = PathListJson.getLastUpdate(context, mLanguage.code)
        // A non-empty stored stamp means older content can still be used, so the error is reported
        // as non-blocking and the flow ends with NOTUPDATED. Otherwise the error is blocking and
        // no executed callback follows.
        if (lastUpdate != null && lastUpdate.isNotEmpty()) {
            mCmsHandlerListener.onUpdateError(errorDetail!!, false)
            downloadExecuted(UpdateStatus.NOTUPDATED)
        } else {
            mCmsHandlerListener.onUpdateError(errorDetail!!, true)
        }
    }

    internal fun downloadExecuted(updateStatus: UpdateStatus) {
        val lastUpdate = PathListJson.getLastUpdate(context, mLanguage.code)
        // With no stored stamp, even a skip or a successful write becomes an error. That error
        // goes to onRemoteFailed's blocking branch, because the stamp is still empty, so the two
        // methods do not call each other in a loop.
        if (lastUpdate != null && lastUpdate.isNotEmpty()) {
            mCmsHandlerListener.onUpdateExecuted(updateStatus)
        } else {
            onRemoteFailed("No data are present")
        }
    }
    //endregion
}
