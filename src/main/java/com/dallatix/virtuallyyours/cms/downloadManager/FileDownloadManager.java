/*
 * Downloads a list of files one after another into one directory and reports combined progress for
 * the whole batch. start begins at index 0, and each file's completion callback starts the next
 * index, so only one download of the batch runs at a time. Entries with a null or empty url or
 * file name are skipped. A failure either moves on or ends the batch, depending on Settings. The
 * instance fields carry a running byte total across files, which the batch handler receives with a
 * percentage of the configured total size.
 */
package com.dallatix.virtuallyyours.cms.downloadManager;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.util.List;

public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    private MultipleDownloadHandler mMultipleDownloadHandler;
    private long mTotalByteWritten = 0;
    /**
     * The last bytesDownloaded seen for the file at oldIndex; the next report adds only its
     * difference from this value to the running total.
     */
    private long mOldByteWrite = 0;
    private int oldIndex;
    private final List<DownloadableFile> mDownloadableFiles;
    private long mTotalSize = 0;
    private String mDirectory = "";
    private Settings mSettings;

    public FileDownloadManager(List<DownloadableFile> downloadableFiles, Settings settings, MultipleDownloadHandler multipleDownloadHandler) {
        this.mDownloadableFiles = downloadableFiles;
        this.mMultipleDownloadHandler = multipleDownloadHandler;
        this.mTotalSize = settings.totalSize;
        this.mDirectory = settings.directory;
        this.mSettings = settings;
    }

    /**
     * Starts one asynchronous download of url into target's parent directory under target's name,
     * without caching the response. The percentage is bytesDownloaded / totalBytes * 100, so 250
     * of 1000 bytes gives 25.0, and it is -1 when totalBytes is zero or less. The listener may be
     * null, in which case the events are only logged.
     */
    public static void downloadContent(String url, File target, final SingleDownloadListener onDownloadListener) {
        Log.d(TAG, "Start download: " + url);
        AndroidNetworking.download(url, target.getParent(), target.getName())
                .setTag("downloadTest")
                .doNotCacheResponse()
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                    Log.v(TAG, "bytesDownloaded : " + bytesDownloaded + " totalBytes : " + totalBytes);
                    if (onDownloadListener != null)
                        onDownloadListener.onDownloadProgress(bytesDownloaded, totalBytes, totalBytes > 0 ? ((bytesDownloaded * 1.0) / totalBytes) * 100 : -1);
                })
                .startDownload(new DownloadListener() {

                    @Override
                    public void onDownloadComplete() {
                        Log.d(TAG, "File download Completed");
                        if (onDownloadListener != null)
                            onDownloadListener.onDownloadCompleted(target);
                    }

                    @Override
                    public void onError(ANError error) {
                        if (onDownloadListener != null)
                            onDownloadListener.onDownloadFailed(error);
                    }

                });
    }

    public void start() {
        downloadContents(0);
    }

    /**
     * Handles the file at downloadIndex and chains to the next index from the listener's
     * callbacks. An index past the end reports completion to the batch handler. Skipped entries
     * recurse at once, without waiting on any callback.
     */
    private void downloadContents(final int downloadIndex) {
        if (downloadIndex >= mDownloadableFiles.size()) {
            mMultipleDownloadHandler.onDownloadCompleted();
            return;
        }

        String filename = mDownloadableFiles.get(downloadIndex).mDestinationFileName;
        String url = mDownloadableFiles.get(downloadIndex).mFileUrl;

        if (url == null || url.equals("") || filename == null || filename.equals("")) {
            downloadContents(downloadIndex + 1);
            return;
        }

        File root = new File(mDirectory, filename);

        downloadContent(mDownloadableFiles.get(downloadIndex).mFileUrl, root, new SingleDownloadListener() {

            @Override
            public void onDownloadFailed(ANError error) {

                // With ignoreFailedDownloads the batch carries on to the next file. Otherwise the
                // handler is told once and no further file is started, so onDownloadCompleted does
                // not follow.
                if (mSettings != null && mSettings.ignoreFailedDownloads) {
                    downloadContents(downloadIndex + 1);
                } else {
                    mMultipleDownloadHandler.onDownloadFailed();
                }
            }

            @Override
            public void onDownloadCompleted(File file) {
                downloadContents(downloadIndex + 1);
            }

            @Override
            public void onDownloadProgress(long bytesDownloaded, long totalSize, double progressPercentage) {
                // progress is reported cumulatively over all files
                if (oldIndex != downloadIndex) {
                    mOldByteWrite = 0;
                    oldIndex = downloadIndex;
                }
                // Only the growth since the last report is added. For example, file 0 reports 100
                // and then 300 bytes, adding 100 and 200 for a total of 300. File 1 then reports
                // 50; the index change resets the previous value to 0, so the total becomes 350.
                mTotalByteWritten += (bytesDownloaded - mOldByteWrite);
                mOldByteWrite = bytesDownloaded;
                // The per-file percentage passed in is replaced by one based on mTotalSize from
                // Settings, so 350 of 1400 bytes gives 25.0. It is -1 until a byte has been
                // counted.
                progressPercentage = mTotalByteWritten > 0 ? (mTotalByteWritten * 1.0 / mTotalSize) * 100 : -1;
                mMultipleDownloadHandler.onDownloadProgress(mTotalByteWritten, mTotalSize, progressPercentage);
            }
        });
    }

    public interface SingleDownloadListener {

        void onDownloadFailed(ANError error);

        void onDownloadCompleted(File downloadedFile);

        void onDownloadProgress(long bytesWritten, long totalSize, double progressPercentage);
    }

    public interface MultipleDownloadHandler {

        void onDownloadFailed();

        void onDownloadCompleted();

        void onDownloadProgress(long bytesWritten, long totalSize, double progressPercentage);
    }

    public static class Settings {
        private boolean ignoreFailedDownloads;
        private String directory;
        private long totalSize;

        public Settings(Builder builder) {
            ignoreFailedDownloads = builder.ignoreFailedDownloads;
            directory = builder.directory;
            totalSize = builder.totalSize;
        }
    }

    public static class Builder {
        boolean ignoreFailedDownloads = false;
        String directory = "";
        long totalSize = 0;

        public Builder ignoreFailedDownloads(boolean ignoreFailedDownloads) {
            this.ignoreFailedDownloads = ignoreFailedDownloads;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        /**
         * Builds the Settings and rejects an empty directory with IllegalStateException.
         * ignoreFailedDownloads defaults to false and totalSize to 0.
         */
        public Settings create() {
            Settings settings = new Settings(this);
            if (settings.directory.isEmpty()) {
                throw new IllegalStateException("Directory can not be empty!");
            }
            return settings;
        }
    }
}
