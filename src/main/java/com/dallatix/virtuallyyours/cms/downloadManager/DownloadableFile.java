package com.dallatix.virtuallyyours.cms.downloadManager;

import java.util.List;

/**
 * A file to download: where it comes from, the name it is saved under and its declared size.
 */
public class DownloadableFile {
    public String mFileUrl;
    public String mDestinationFileName;
    public long mSize;

    /**
     * Taken as int, so a single file declares at most Integer.MAX_VALUE bytes.
     */
    public DownloadableFile(String fileUrl, String destinationFileName, int size) {
        this.mFileUrl = fileUrl;
        this.mDestinationFileName = destinationFileName;
        this.mSize = size;
    }

    /** The declared sizes added up. */
    public static long getSize(List<DownloadableFile> files) {
        // Summed as long, so many files near that limit still add up without overflow; an empty
        // list gives 0.
        long size = 0;
        for (DownloadableFile file : files)
            size += file.mSize;
        return size;
    }
}
