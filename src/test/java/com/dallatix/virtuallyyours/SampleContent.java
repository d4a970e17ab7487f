package com.dallatix.virtuallyyours;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallatix.virtuallyyours.cms.CmsHandler;
import com.dallatix.virtuallyyours.cms.CmsHandlerListener;
import com.dallatix.virtuallyyours.core.models.Language;
import com.dallatix.virtuallyyours.core.support.LanguageManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import cms.CmsServer;

/** Brings the CMS stand-in's sample content in through the real update, for the library's tests. */
public final class SampleContent {

    /** Imports the content in the language, which becomes the current one. */
    public static void load(String languageCode) throws IOException, InterruptedException {
        Language language = Language.QueryManager.getLanguage(languageCode);
        LanguageManager.Companion.getInstance().setCurrentLanguage(language);
        CmsServer cms = new CmsServer(new File("stubs/cms"), 443);
        cms.start();
        try {
            boolean[] done = {false};
            CmsHandler[] handler = new CmsHandler[1];
            handler[0] = new CmsHandler(RuntimeEnvironment.getApplication(), "https://content-server.example/ncore/api/published/", language, new CmsHandlerListener() {
                @Override public void onRequestStarted() { }
                @Override public void onRequestEnded() { }
                @Override public void onLowDiskSpace() { throw new AssertionError("low disk space"); }
                @Override public void onDownloadPercentage(int percentage) { }
                @Override public void onDownloadStarted() { }
                @Override public void onDownloadEnded(boolean successfully) { }
                @Override public void onUpdateExecuted(CmsHandler.UpdateStatus status) { done[0] = true; }
                @Override public void onUpdateError(String detail, boolean isMandatory) { throw new AssertionError(detail); }
                @Override public void onUpdateAvailable(long size) { handler[0].startUpdate(); }
            });
            handler[0].checkForUpdate();
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("the import did not end", done[0]);
        } finally {
            cms.stop();
        }
    }
}
