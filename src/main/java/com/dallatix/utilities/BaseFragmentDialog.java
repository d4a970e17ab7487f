package com.dallatix.utilities;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public class BaseFragmentDialog extends DialogFragment {

    /**
     * The parent fragment when it implements the type, else the host activity when it does, else
     * null.
     */
    public Object getTarget(Class<?> type) {
        return BaseFragment.getTarget(this, type);
    }

    /** The context of the host the dialog is attached to. */
    public Context getParentContext() {
        // Throws IllegalStateException when the dialog is not attached, rather than giving null.
        return requireContext();
    }
}
