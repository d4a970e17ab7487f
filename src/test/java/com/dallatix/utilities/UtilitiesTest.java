/*
 * Checks two helpers against a live LanguageActivity. The first is the activity's openFragment and
 * closeFragmentAtomic pair, which place fragments into R.id.fragment_container; the second is
 * MessageDialog, whose two buttons call an ErrorMessageDialogHandler. The fragment test reads the
 * FragmentManager after each call to see whether a repeated tag is skipped, forced in, or replaces
 * what is shown. The dialog test covers a handler given through setTarget and a handler found from
 * the parent fragment when no target is set.
 */
package com.dallatix.utilities;

import static com.dallatix.ironvalley.FirstScreensTest.find;
import static com.dallatix.ironvalley.FirstScreensTest.idle;
import static com.dallatix.ironvalley.FirstScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallatix.ironvalley.R;
import com.dallatix.ironvalley.Singletons;
import com.dallatix.ironvalley.activities.LanguageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private LanguageActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void openFragmentAddsOrReplacesOnceUnlessForcedAndCloseRemoves() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment first = new Fragment();
        // With the flags false, true, false the fragment lands in the container and a back-stack
        // entry named after its tag is added.
        activity.openFragment(first, "first", false, true, false);
        idle(0);
        assertSame(first, fragments.findFragmentById(R.id.fragment_container));
        assertEquals(1, fragments.getBackStackEntryCount());
        assertEquals("first", fragments.getBackStackEntryAt(0).getName());

        // The same tag with the same flags adds nothing, so the count stays at one.
        activity.openFragment(new Fragment(), "first", false, true, false);
        idle(0);
        assertEquals(1, fragments.getFragments().size());
        Fragment again = new Fragment();
        // Setting only the last flag lets the same tag go in a second time.
        activity.openFragment(again, "first", false, false, true);
        idle(0);
        assertEquals(2, fragments.getFragments().size());

        Fragment second = new Fragment();
        // Setting only the first flag leaves just the new fragment, which replaces both earlier
        // ones.
        activity.openFragment(second, "second", true, false, false);
        idle(0);
        assertEquals(List.of(second), fragments.getFragments());

        activity.closeFragmentAtomic(second);
        idle(0);
        assertNull(fragments.findFragmentByTag("second"));
    }

    /** A host fragment that handles the dialog's buttons, found by the dialog when attached. */
    public static class Host extends Fragment implements MessageDialog.ErrorMessageDialogHandler {
        final List<String> clicks = new ArrayList<>();

        @Override public void onPositiveButtonClicked() { clicks.add("positive"); }
        @Override public void onNegativeButtonClicked() { clicks.add("negative"); }
    }

    @Test
    public void messageDialogButtonsReachTheHandlerSetOrFoundOnAttach() {
        List<String> clicks = new ArrayList<>();
        // The arguments are title, message, positive label, negative label and a theme; the second
        // dialog below uses the four-argument form without the theme.
        MessageDialog dialog = MessageDialog.newInstance("Warning", "Low space", "Retry", "Cancel", R.style.AlertDialogTheme);
        dialog.setTarget(new MessageDialog.ErrorMessageDialogHandler() {
            @Override public void onPositiveButtonClicked() { clicks.add("retry"); }
            @Override public void onNegativeButtonClicked() { clicks.add("cancel"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "message");
        idle(0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The decor view lists the negative label before the positive one, so the expected order
        // is Cancel, then Retry.
        assertEquals(List.of("Warning", "Low space", "Cancel", "Retry"), texts(shown.getWindow().getDecorView()));
        // Clicking Retry must reach only the positive callback of the handler passed to setTarget.
        find(shown.getWindow().getDecorView(), "Retry").performClick();
        idle(0);
        assertEquals(List.of("retry"), clicks);

        Host host = new Host();
        activity.openFragment(host, "host", false, false, false);
        idle(0);
        MessageDialog found = MessageDialog.newInstance("Title", "Message", "Yes", "No");
        // No setTarget here: shown on the host's child manager, the dialog must find Host as its
        // handler, so the No click lands in host.clicks.
        found.show(host.getChildFragmentManager(), "found");
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No").performClick();
        idle(0);
        assertEquals(List.of("negative"), host.clicks);
    }
}
