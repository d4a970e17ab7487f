/*
 * Base activity with fragment helpers: openFragment adds or replaces a fragment in a container,
 * optionally pushes it onto the back stack, and does nothing when a fragment with the same tag
 * already exists unless opening is forced. getContext returns the activity itself.
 */
package com.dallatix.utilities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends AppCompatActivity {

    public void openFragment(Fragment fragment, String fragmentTag, boolean replace, boolean addToBackStack, boolean forceOpening) {
        // Uses the fragment_container id from this module's resources as the default container.
        openFragment(fragment, R.id.fragment_container, fragmentTag, replace, addToBackStack, forceOpening);
    }

    public void openFragment(Fragment fragment, int frameId, final String fragmentTag, boolean replace, boolean addToBackStack, boolean forceOpening) {

        if (!forceOpening) {
            // The tag is the duplicate check, so the same tag must be used for the same screen.
            boolean isInStack = getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
            if (isInStack)
                return;
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (replace)
            transaction.replace(frameId, fragment, fragmentTag);
        else
            transaction.add(frameId, fragment, fragmentTag);

        if (addToBackStack) {
            // The back-stack entry is named after the fragment tag.
            transaction.addToBackStack(fragmentTag);
        }
        // Committing while allowing state loss avoids an exception after the activity state is
        // saved, but the change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void closeFragmentAtomic(Fragment fragment) {
        // A plain commit throws IllegalStateException if called after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }


    public Context getContext() {
        return this;
    }
}
