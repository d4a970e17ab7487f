package com.dallatix.utilities;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * The parent fragment when it implements the type, else the host activity when it does, else
     * null.
     */
    public Object getTarget(Class<?> type) {
        return getTarget(this, type);
    }

    /**
     * The parent fragment wins over the activity; isInstance is false for null, so a missing
     * parent or activity just falls through.
     */
    static Object getTarget(Fragment fragment, Class<?> type) {
        if (type.isInstance(fragment.getParentFragment()))
            return fragment.getParentFragment();
        if (type.isInstance(fragment.getActivity()))
            return fragment.getActivity();
        return null;
    }
}
