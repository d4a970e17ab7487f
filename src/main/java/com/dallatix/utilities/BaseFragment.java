package com.dallatix.utilities;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * The parent fragment when it implements the type, else the host activity when it does, else
     * null.
     */
    public Object getTarget(Class<?> type) {
        if (type.isInstance(getParentFragment()))
            return getParentFragment();
        if (type.isInstance(getActivity()))
            return getActivity();
        return null;
    }
}
