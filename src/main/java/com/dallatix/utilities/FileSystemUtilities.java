package com.dallatix.utilities;

import java.io.File;
import java.util.Locale;

public class FileSystemUtilities {

    /** Free bytes on the volume of the file, or of its nearest existing parent when it is missing. */
    public static long getAvailableSpace(File file) {
        // Made absolute so getParentFile can walk up to the root even from a relative path.
        File existing = file.getAbsoluteFile();
        while (existing != null && !existing.exists())
            existing = existing.getParentFile();
        // 0 only when no ancestor exists at all.
        return existing == null ? 0 : existing.getUsableSpace();
    }

    /** For example 1536 gives "1.5 KiB", or "1.5 kB" with si (units of 1000). */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // The largest power of unit not above bytes: 1536 with 1024 gives exp 1, hence "K";
        // Long.MAX_VALUE gives 6, "E".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.ROOT keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
