/*
 * Robolectric tests that drive the first screens: the splash's location-permission request and the
 * two ways it can be answered, the rationale shown when the permission was refused before, the
 * language list and its Italian row, and the locale applied to new activities. The helper answer
 * replies to the splash's last permission request, idle moves the main looper's clock, texts
 * gathers visible texts and find returns the clickable view around a text. Each test leaves the
 * library's static state behind, so tearDown clears it before the next test's application starts.
 */
package com.dallatix.ironvalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatix.ironvalley.activities.LanguageActivity;
import com.dallatix.ironvalley.activities.SplashActivity;
import com.dallatix.ironvalley.dataprovider.LanguageItemViewModel;
import com.dallatix.ironvalley.fragments.DownloadFragment;
import com.dallatix.ironvalley.support.DataBindingAdapter;
import com.dallatix.virtuallyyours.core.AppStatus;
import com.dallatix.virtuallyyours.core.models.Language;
import com.dallatix.virtuallyyours.core.support.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    /**
     * The permission the splash is expected to ask for first, checked in answer and in the
     * rationale test.
     */
    private static final String POSITION = Manifest.permission.ACCESS_FINE_LOCATION;

    @After
    public void tearDown() throws Exception {
        // Without this the next test would reuse a closed-over database and language manager from
        // this test's application.
        Singletons.reset();
    }

    @Test
    public void grantedPositionOpensLanguageListAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(splash, true);

        // After the grant nothing has started by 1400 ms, but the language screen has started by
        // 1600 ms, so the splash waits somewhere in between.
        idle(1400);
        // peekNextStartedActivity leaves the queue as it is, so the later getNextStartedActivity
        // still sees the first start.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPositionClosesTheSplashAndOffersTheSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(splash, false);

        // The splash is already finishing, yet its window still holds the rationale text and the
        // settings button that are checked and clicked below.
        assertTrue(splash.isFinishing());
        assertTrue(texts(splash.getWindow().getDecorView()).contains(splash.getString(R.string.permission_rationale_position)));
        // find climbs to the ancestor with a click listener, so the click reaches the listener
        // even when the label sits inside a container.
        find(splash.getWindow().getDecorView(), splash.getString(R.string.permission_gotosettings)).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dallatix.ironvalley", settings.getData().toString());
    }

    @Test
    public void askedAgainAfterADenialShowsTheRationaleWhoseOkAsks() {
        // With the rationale flag set before setup, the splash shows its rationale first instead
        // of asking, which the null request check below confirms.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(POSITION, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        View root = splash.getWindow().getDecorView();
        assertTrue(texts(root).contains(splash.getString(R.string.permission_rationale_position)));
        find(root, splash.getString(R.string.ok)).performClick();
        // Only the OK tap makes the splash ask for the permission.
        assertEquals(POSITION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tappingTheItalianRowMakesItCurrentAndOpensTheDownload() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The rows come out in adapter order, English before Italian.
        assertEquals(List.of("ENGLISH", "ITALIANO"), texts(list));
        // The list shrinks with a range notice only, so the Italian row is moved, not bound again.
        DataBindingAdapter<LanguageItemViewModel> adapter = (DataBindingAdapter<LanguageItemViewModel>) list.getAdapter();
        adapter.setItems(adapter.getItems().subList(1, 2));
        adapter.notifyItemRemoved(0);
        // Runs the queued layout so the removal has taken effect before the row is looked up.
        idle(0);

        find(list, "ITALIANO").performClick();
        idle(0);

        // The tap stores the chosen code in AppStatus as the current language.
        assertEquals("it", new AppStatus().get(AppStatus.CURRENT_LANGUAGE));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
        assertTrue(fragment instanceof DownloadFragment);
        // The download fragment is added under its tag and gets the chosen code as its
        // language_code argument.
        assertEquals("it", fragment.getArguments().getString("language_code"));
    }

    @Test
    public void activitiesTakeTheCurrentLanguage() {
        LanguageActivity english = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("Retry", english.getString(R.string.retry));

        // Changing the current language only affects activities built afterwards, so a second
        // activity is built to see it.
        LanguageManager.Companion.getInstance().setCurrentLanguage(Language.QueryManager.getLanguage("it"));
        LanguageActivity italian = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("it", italian.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Riprova", italian.getString(R.string.retry));
        // Applying the Italian locale leaves the activity running instead of finishing it.
        assertFalse(italian.isFinishing());
    }

    /**
     * Replies to the splash's latest request as the system would: it checks that fine location
     * comes first, drops the recorded permission screen, delivers the result and runs the tasks it
     * posts.
     */
    private static void answer(SplashActivity splash, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(POSITION, request.requestedPermissions[0]);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POSITION);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle(0);
    }

    /**
     * Advances the main looper's clock and runs every task due by then; idle(0) runs only the
     * tasks already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Walks the tree depth first and keeps visible, non-empty TextViews. Only each TextView's own
     * visibility is checked, not its parents'.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The clickable view that holds the text. */
    public static View find(View view, String text) {
        // contentEquals needs the exact text, including case.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners())
                view = (View) view.getParent();
            return view;
        }
        // Searches children depth first and returns the first match, or null when no view shows
        // the text.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
