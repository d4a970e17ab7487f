/*
 * Connects the item_language layout to a LanguageItemViewModel, exposing the layout's title
 * TextView and the item that was last bound. The static inflate and bind factories pass either the
 * default component or a caller-supplied one to ViewDataBinding's inflateInternal or bind, always
 * with R.layout.item_language. Subclasses supply setItem, which stores the item and schedules the
 * view update.
 */
package com.dallatix.ironvalley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallatix.ironvalley.R;
import com.dallatix.ironvalley.dataprovider.LanguageItemViewModel;

public abstract class ItemLanguageBinding extends ViewDataBinding {
  @NonNull
  public final TextView promotionItemTitle;

  @Bindable
  protected LanguageItemViewModel mItem;

  protected ItemLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView promotionItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.promotionItemTitle = promotionItemTitle;
  }

  public abstract void setItem(@Nullable LanguageItemViewModel item);

  @Nullable
  public LanguageItemViewModel getItem() {
    return mItem;
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload but with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which view tree is inflated, so the returned binding always matches
    // item_language.
    return ViewDataBinding.<ItemLanguageBinding>inflateInternal(inflater, R.layout.item_language, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument overload but with the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<ItemLanguageBinding>inflateInternal(inflater, R.layout.item_language, null, false, component);
  }

  public static ItemLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an item_language layout; the component argument is
    // passed through unchanged.
    return (ItemLanguageBinding)bind(component, view, R.layout.item_language);
  }
}
