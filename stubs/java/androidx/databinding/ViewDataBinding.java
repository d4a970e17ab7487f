/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which
 * no registry here serves. Only the members the project's bindings call; views are found by the
 * tags the data binding compiler puts in a layout: "layout/<name>_0" on the root and "binding_N"
 * on the N-th bound view.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;
    private boolean mRebindPending;
    private final Runnable mRebindRunnable = () -> {
        mRebindPending = false;
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Writes what changed to the views now. */
    public void executePendingBindings() {
        if (hasPendingBindings())
            executeBindings();
    }

    /** Writes what changed to the views on the next pass of the main loop. */
    protected void requestRebind() {
        if (mRebindPending)
            return;
        mRebindPending = true;
        // The library schedules this on the Choreographer's next frame rather than with a plain
        // post.
        mRoot.post(mRebindRunnable);
    }

    /** Nothing observes a binding's own properties in this stand-in. */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /** Finds the views of a layout by their binding tags; bindings[0] is the root. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // Includes and viewsWithIds are ignored, so views the library would map by id stay null
        // here.
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, boolean isRoot) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String name = (String) tag;
            if (isRoot && name.startsWith("layout/"))
                bindings[0] = view;
            else if (name.startsWith("binding_")) {
                int index = Integer.parseInt(name.substring("binding_".length()));
                if (index < bindings.length)
                    bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                mapBindings(group.getChildAt(i), bindings, false);
        }
    }

    /** The layouts a layout includes; none of the project's layouts include another. */
    protected static class IncludedLayouts {
    }
}
