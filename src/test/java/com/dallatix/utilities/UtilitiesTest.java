package com.dallatix.utilities;

import static com.dallatix.ironvalley.FirstScreensTest.find;
import static com.dallatix.ironvalley.FirstScreensTest.idle;
import static com.dallatix.ironvalley.FirstScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatix.ironvalley.R;
import com.dallatix.ironvalley.Singletons;
import com.dallatix.ironvalley.activities.LanguageActivity;
import com.dallatix.ironvalley.dataprovider.LanguageItemViewModel;
import com.dallatix.ironvalley.support.DataBindingAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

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
        activity.openFragment(first, "first", false, true, false);
        idle(0);
        assertSame(first, fragments.findFragmentById(R.id.fragment_container));
        assertEquals(1, fragments.getBackStackEntryCount());
        assertEquals("first", fragments.getBackStackEntryAt(0).getName());

        activity.openFragment(new Fragment(), "first", false, true, false);
        idle(0);
        assertEquals(1, fragments.getFragments().size());
        Fragment again = new Fragment();
        activity.openFragment(again, "first", false, false, true);
        idle(0);
        assertEquals(2, fragments.getFragments().size());

        Fragment second = new Fragment();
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
        MessageDialog dialog = MessageDialog.newInstance("Warning", "Low space", "Retry", "Cancel", R.style.AlertDialogTheme);
        dialog.setTarget(new MessageDialog.ErrorMessageDialogHandler() {
            @Override public void onPositiveButtonClicked() { clicks.add("retry"); }
            @Override public void onNegativeButtonClicked() { clicks.add("cancel"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "message");
        idle(0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Warning", "Low space", "Cancel", "Retry"), texts(shown.getWindow().getDecorView()));
        find(shown.getWindow().getDecorView(), "Retry").performClick();
        idle(0);
        assertEquals(List.of("retry"), clicks);

        Host host = new Host();
        activity.openFragment(host, "host", false, false, false);
        idle(0);
        MessageDialog found = MessageDialog.newInstance("Title", "Message", "Yes", "No");
        found.show(host.getChildFragmentManager(), "found");
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No").performClick();
        idle(0);
        assertEquals(List.of("negative"), host.clicks);
    }

    @Test
    public void dataBindingAdapterBindsRowsAndReportsTheClickedOne() {
        List<String> clicked = new ArrayList<>();
        List<LanguageItemViewModel> items = List.of(new LanguageItemViewModel(1, "en", "English"), new LanguageItemViewModel(2, "it", "Italiano"));
        DataBindingAdapter<LanguageItemViewModel> adapter = new DataBindingAdapter<>(R.layout.item_language, items,
                (view, index, item) -> {
                    clicked.add(index + ":" + item.getCode());
                    return Unit.INSTANCE;
                });
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder((DataBindingAdapter.DataBindingViewHolder<LanguageItemViewModel>) row, 1);
        assertEquals(List.of("ITALIANO"), texts(row.itemView));
        row.itemView.performClick();
        assertEquals(List.of("1:it"), clicked);
    }

    @Test
    public void humanReadableByteCounts() {
        assertEquals("999 B", FileSystemUtilities.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", FileSystemUtilities.humanReadableByteCount(1500, true));
        assertEquals("1.5 KiB", FileSystemUtilities.humanReadableByteCount(1536, false));
        assertEquals("2.1 GB", FileSystemUtilities.humanReadableByteCount(Integer.MAX_VALUE, true));
    }
}
