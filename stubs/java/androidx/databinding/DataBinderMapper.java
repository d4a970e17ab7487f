/* Part of the stand-in for the AndroidX data binding runtime (see ViewDataBinding). */
package androidx.databinding;

import android.view.View;

/** Makes the binding of a layout; the app's generated DataBinderMapperImpl implements it. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
