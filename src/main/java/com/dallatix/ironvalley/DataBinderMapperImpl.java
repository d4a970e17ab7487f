package com.dallatix.ironvalley;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallatix.ironvalley.databinding.ItemLanguageBindingImpl;

/**
 * What the data binding compiler generates for the app's one bound layout: the binding class of
 * item_language.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Any other layout gets null; this mapper builds a binding only for item_language.
        if (layoutId != R.layout.item_language)
            return null;
        Object tag = view.getTag();
        // The root view must carry this layout tag; a view from another layout under the same id
        // throws here instead of being bound wrongly.
        if ("layout/item_language_0".equals(tag))
            return new ItemLanguageBindingImpl(bindingComponent, view);
        throw new IllegalArgumentException("The tag for item_language is invalid. Received: " + tag);
    }
}
