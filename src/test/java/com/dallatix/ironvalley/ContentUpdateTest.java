/*
 * Robolectric tests that drive the language screen into the content update. Each test starts a
 * CmsServer over the stubs/cms folder, picks a language row, then polls for dialogs and for the
 * Unity screen while queued main-thread work runs. The cases cover: an accepted import, checked
 * table by table; a second check with nothing new; cancel; no network with and without content; a
 * server that is down; too little space; a backup that fails; and recovery after an interrupted
 * update. tearDown stops the server and calls Singletons.reset, so state held there does not carry
 * into the next test.
 */
package com.dallatix.ironvalley;

import static com.dallatix.ironvalley.FirstScreensTest.find;
import static com.dallatix.ironvalley.FirstScreensTest.idle;
import static com.dallatix.ironvalley.FirstScreensTest.texts;
import static com.dallatix.virtuallyyours.ContentLibraryTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallatix.ironvalley.activities.LanguageActivity;
import com.dallatix.ironvalley.activities.UnityPlayerActivity;
import com.dallatix.ironvalley.support.AppPreference;
import com.dallatix.utilities.FileSystemUtilities;
import com.dallatix.virtuallyyours.cms.BackupManager;
import com.dallatix.virtuallyyours.core.models.MediaFile;
import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.Sheet;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import cms.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The content update as the language screen starts it, against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    /**
     * lowSpaceOffersRetryAndCancel replaces this with a server over a modified copy, and tearDown
     * stops whichever server is current.
     */
    private CmsServer cms;

    @Before
    public void startCms() throws IOException {
        // lastSeen is static, so it is cleared before each test and awaitDialog compares only
        // against dialogs from that test.
        lastSeen = null;
        cms = new CmsServer(new File("stubs/cms"), 443);
        // Started before any activity, so the first update check finds the server running.
        cms.start();
    }

    @After
    public void tearDown() throws Exception {
        cms.stop();
        Singletons.reset();
    }

    @Test
    public void acceptedUpdateImportsEveryKindInTheChosenLanguage() {
        LanguageActivity activity = chooseLanguage("ITALIANO");
        Dialog dialog = awaitDialog(activity);
        // Expects the size as a whole number of bytes in brackets, such as "(812 B)".
        assertTrue(texts(dialog.getWindow().getDecorView()).toString().matches(".*New contents are available \\(\\d+ B\\).*"));
        click(dialog, "OK");
        // The import ends by starting UnityPlayerActivity, and awaitUnity waits for that start.
        assertTrue(awaitUnity(activity));

        Set<String> titles = new HashSet<>();
        // Each title comes from the ToLanguage row of the chosen language, so Italian titles show
        // that the choice reached the import.
        for (Path path : Path.QueryManager.getPaths())
            titles.add(path.toLanguage.title);
        assertEquals(Set.of("Passeggiata in paese", "Museo della miniera"), titles);
        assertEquals("La piazza", Sheet.QueryManager.INSTANCE.getSheet("sht-square").getToLanguage().title);
        // Expected rows per table for the Italian stub content. Map.ofEntries is used because
        // Map.of accepts at most ten pairs.
        Map<String, Integer> rows = Map.ofEntries(Map.entry("X_CATEGORY_PATH", 2), Map.entry("X_CATEGORY_POI", 2),
                Map.entry("POI", 3), Map.entry("POI_CATEGORY_POI", 3), Map.entry("POI_TO_ORDER", 3), Map.entry("SHEET", 3),
                Map.entry("SHEET_ITEM", 5), Map.entry("MAP", 1), Map.entry("MAP_ITEM", 2), Map.entry("GALLERY", 1),
                Map.entry("GALLERY_ITEM", 2), Map.entry("VR", 1), Map.entry("VR_HOTSPOT", 1), Map.entry("AR", 1),
                Map.entry("AR_HOTSPOT", 1), Map.entry("UNITY_SCENE", 1), Map.entry("BEACON", 1), Map.entry("GPS", 2),
                Map.entry("QRCODE", 1), Map.entry("PINCODE", 1), Map.entry("RELATION", 14), Map.entry("MEDIA", 5));
        for (Map.Entry<String, Integer> table : rows.entrySet())
            assertEquals(table.getKey(), (long) table.getValue(), count(table.getKey()));

        File data = VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath();
        for (MediaFile media : MediaFile.QueryManager.getAllMedia()) {
            // Each media file is saved in the contents folder under its uuid plus ".png".
            assertEquals(media.uuid + ".png", media.fileName);
            assertTrue(media.fileName, new File(data, media.fileName).isFile());
        }
    }

    @Test
    public void aSecondCheckFindsNoUpdateAndGoesOn() {
        // After a completed update the server has nothing newer, so the second choice goes
        // straight to Unity.
        update();
        LanguageActivity again = chooseLanguage("ITALIANO");
        assertTrue(awaitUnity(again));
        // No dialog with text is showing at all, not just no new one.
        assertNull(visibleDialog());
    }

    @Test
    public void cancelWithoutContentAsksForTheDownload() {
        LanguageActivity activity = chooseLanguage("ITALIANO");
        // Declining the offer while no content exists leads to the blocking "Download needed"
        // dialog instead of the Unity screen.
        click(awaitDialog(activity), "Cancel");

        Dialog needed = awaitDialog(activity);
        assertTrue(texts(needed.getWindow().getDecorView()).contains("Download needed"));
        // Here awaitUnity spends its full 8 seconds before returning false.
        assertFalse(awaitUnity(activity));
        assertEquals(0, count("PATH"));
    }

    @Test
    public void noNetworkWithoutContentAsksForTheDownloadAndRetryChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the device reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LanguageActivity activity = chooseLanguage("ITALIANO");
        Dialog needed = awaitDialog(activity);
        assertTrue(texts(needed.getWindow().getDecorView()).contains("Download needed"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry repeats the check, and with the network back the server's offer appears.
        click(needed, "Retry");
        Dialog offer = awaitDialog(activity);
        assertTrue(texts(offer.getWindow().getDecorView()).contains("New contents"));
    }

    @Test
    public void noNetworkWithContentShowsAToastAndGoesOn() {
        update();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline after content already exists, so the app keeps the old content and only warns.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LanguageActivity again = chooseLanguage("ITALIANO");
        assertTrue(awaitUnity(again));
        // The toast is in Italian, the language chosen on the row.
        assertEquals("Impossibile controllare gli aggiornamenti", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatIsDownAsksForTheDownload() {
        // Stopped before any check, so the app's request to the server fails.
        cms.stop();
        LanguageActivity activity = chooseLanguage("ENGLISH");
        Dialog needed = awaitDialog(activity);
        // The message is in English because the ENGLISH row was chosen.
        assertTrue(texts(needed.getWindow().getDecorView()).contains("The contents must be downloaded before the app can be used. Check the connection and retry."));
    }

    @Test
    public void lowSpaceOffersRetryAndCancel() throws IOException {
        // Stopped so a server over the modified copy can take its place.
        cms.stop();
        // The copy goes under target, so the stubs/cms folder itself is left unchanged.
        File root = new File("target/cms-low-space");
        copy(new File("stubs/cms").toPath(), root.toPath());
        // Paths, each with a media of the largest size one can declare, that together declare more
        // than the free space the app measures. The media share one sparse file.
        long free = FileSystemUtilities.getAvailableSpace(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath());
        try (RandomAccessFile huge = new RandomAccessFile(new File(root, "media/huge.bin"), "rw")) {
            // Integer.MAX_VALUE bytes is the largest size an int can hold, and DownloadableFile
            // takes its size as an int.
            huge.setLength(Integer.MAX_VALUE);
        }
        java.nio.file.Path mediaIndex = new File(root, "content/media.json").toPath();
        StringBuilder media = new StringBuilder(Files.readString(mediaIndex).trim());
        // Drops the closing bracket of the trimmed JSON array so new entries can be appended. The
        // bracket is added back after the loop.
        media.setLength(media.length() - 1);
        // Suppose free is 5,000,000,000. Then free / 2147483647 is 2, and i runs from 0 to 2.
        // Three media of 2147483647 bytes declare 6,442,450,941 bytes, which is more than free.
        // Looping to the quotient inclusive always adds one more than fits, so the total always
        // exceeds free.
        for (long i = 0; i <= free / Integer.MAX_VALUE; i++) {
            // Every entry points to the same huge.bin but has its own uuid, so each is a separate
            // media record.
            media.append(",{\"uuid\": \"big-").append(i).append("\", \"type\": \"VID\", \"file\": \"huge.bin\"}");
            // Each new Italian path has one gallery item that uses its big media, so these paths
            // bring the media into the update.
            Files.writeString(new File(root, "content/it/paths/path-big-" + i + ".json").toPath(), "{\"uuid\": \"path-big-" + i
                    + "\", \"galleryItems\": [{\"uuid\": \"gb-" + i + "\", \"mediaUuid\": \"big-" + i + "\"}]}");
        }
        Files.writeString(mediaIndex, media.append("]"));
        // Serves the modified copy on the same port the original server used.
        cms = new CmsServer(root, 443);
        cms.start();

        LanguageActivity activity = chooseLanguage("ITALIANO");
        click(awaitDialog(activity), "OK");
        Dialog warning = awaitDialog(activity);
        // The exact dialog texts in order: title, message, then the two buttons.
        assertEquals(List.of("Warning", "There is not enough free space to download the contents.", "Cancel", "Retry"),
                texts(warning.getWindow().getDecorView()));
        // Retry checks the space again. It is still short, so the warning comes back as a new
        // dialog.
        click(warning, "Retry");
        Dialog again = awaitDialog(activity);
        assertTrue(texts(again.getWindow().getDecorView()).contains("Warning"));
        click(again, "Cancel");
        assertTrue(texts(awaitDialog(activity).getWindow().getDecorView()).contains("Download needed"));
        // No media row was written.
        assertEquals(0, count("MEDIA"));
    }

    @Test
    public void aBackupThatFailsAsksForTheDownload() throws IOException {
        // A content folder whose file can't be copied: a link to a file that is gone.
        File data = VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath();
        // mkdirs returns false when the folder already exists, so this also asserts that the
        // contents folder starts absent.
        assertTrue(data.mkdirs());
        // The link points to missing.png, which is never created, so reading through gone.png
        // fails.
        Files.createSymbolicLink(new File(data, "gone.png").toPath(), new File(data, "missing.png").toPath());

        LanguageActivity activity = chooseLanguage("ITALIANO");
        click(awaitDialog(activity), "OK");
        // The failed backup ends the update with no path imported.
        assertTrue(texts(awaitDialog(activity).getWindow().getDecorView()).contains("Download needed"));
        assertEquals(0, count("PATH"));
    }

    @Test
    public void anInterruptedUpdateIsRestoredFromTheBackup() {
        update();
        File data = VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath();
        // What CmsHandler leaves when it stops half way: a backup, the flag set, content changed.
        assertTrue(BackupManager.createBackup());
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity is created.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("updatestarted", true).commit();
        // Content is changed after the backup so a restore can be seen: the paths are deleted and
        // one media file is removed.
        VirtuallyYoursSupport.getDatabase().execSQL("DELETE FROM PATH");
        assertTrue(new File(data, "m-map.png").delete());

        // No dialog or Unity start is awaited here. The assertions below show the restore has
        // already run when chooseLanguage returns.
        chooseLanguage("ITALIANO");

        // Both paths are back from the backup.
        assertEquals(2, count("PATH"));
        assertTrue(new File(data, "m-map.png").isFile());
        // A finished restore clears the update flag and deletes the backup folder.
        assertFalse(AppPreference.INSTANCE.getVirtuallyCmsUpdateStarted());
        assertFalse(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPathBackup().exists());
    }

    /** A whole accepted update of the Italian content. */
    private void update() {
        LanguageActivity activity = chooseLanguage("ITALIANO");
        click(awaitDialog(activity), "OK");
        assertTrue(awaitUnity(activity));
    }

    private static LanguageActivity chooseLanguage(String row) {
        // setup takes the activity through create, start and resume, so the language list exists
        // before the click.
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // find locates the row by its text, such as "ITALIANO".
        find(activity.findViewById(R.id.recyclerView), row).performClick();
        idle(0);
        return activity;
    }

    /**
     * The dialog awaitDialog returned most recently. The next call waits for a different one.
     */
    private static Dialog lastSeen;

    /** The next dialog with buttons, letting the network callbacks through meanwhile. */
    private static Dialog awaitDialog(LanguageActivity activity) {
        // Waits for a showing dialog other than the one already returned, and fails with "no
        // dialog" when the wait runs out.
        assertTrue("no dialog", await(() -> visibleDialog() != null && visibleDialog() != lastSeen));
        lastSeen = visibleDialog();
        return lastSeen;
    }

    private static Dialog visibleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and has some text counts. Others are passed over.
        return dialog != null && dialog.isShowing() && !texts(dialog.getWindow().getDecorView()).isEmpty() ? dialog : null;
    }

    private static boolean awaitUnity(LanguageActivity activity) {
        // peek leaves the queue of started activities unchanged when the wait fails. get then
        // takes the started activity off that queue.
        if (!await(() -> shadowOf(activity).peekNextStartedActivity() != null))
            return false;
        Intent next = shadowOf(activity).getNextStartedActivity();
        // True only when the activity started is UnityPlayerActivity.
        return UnityPlayerActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static boolean await(BooleanSupplier condition) {
        // Polls for up to 8000 ms. Each round calls idle(0) before checking, then sleeps 20 ms, so
        // work posted from other threads has time to arrive.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by failing the test.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private static void click(Dialog dialog, String button) {
        // Fails with the button label as the message when no view with that text exists.
        assertNotNull(button, find(dialog.getWindow().getDecorView(), button));
        find(dialog.getWindow().getDecorView(), button).performClick();
        idle(0);
    }

    private static void copy(java.nio.file.Path from, java.nio.file.Path to) throws IOException {
        try (Stream<java.nio.file.Path> files = Files.walk(from)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                // The relative path is turned into a string before resolve, because resolve does
                // not accept a Path from a different file system.
                java.nio.file.Path target = to.resolve(from.relativize(file).toString());
                // Files.walk visits a folder before its contents, so each file's target folder
                // exists by the time the file is copied.
                if (Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
