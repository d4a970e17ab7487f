/*
 * Keeps a bit mask of pending changes under the object's lock, sets bits when the item changes or
 * everything is invalidated, and in executeBindings takes and clears the mask, then writes the
 * item's description in upper case into the title TextView. setVariable sends variable id 1 to
 * setItem and rejects all other ids. No observable fields are tracked, so onFieldChange never asks
 * for a rebind.
 */
package com.dallatix.ironvalley.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dallatix.ironvalley.dataprovider.LanguageItemViewModel;

public class ItemLanguageBindingImpl extends ItemLanguageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Starts at -1 (all bits set) so hasPendingBindings reports true before the first bind; bit
     * 0x1 means the item changed and bit 0x2 means a full invalidate.
     */
    private long mDirtyFlags = -1;

    public ItemLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects two views: index 0 is the root LinearLayout and index 1 is the
        // title TextView; no includes or id-only views are declared, so both lookup tables are
        // null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ItemLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The views were located through their binding tags; clearing the tags afterwards leaves
        // them untagged for normal use.
        this.mboundView0.setTag(null);
        this.promotionItemTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty at the end of construction so the first pass writes the title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR leaves only the invalidate bit set; that is enough,
                // because executeBindings treats either bit as a reason for a full update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the "item" variable
        if (1 == variableId) {
            // The cast throws ClassCastException if a non-null value of another type is passed for
            // id 1.
            setItem((LanguageItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable LanguageItemViewModel Item) {
        this.mItem = Item;
        synchronized(this) {
            // OR keeps any pending invalidate bit, so both reasons for rebinding survive until the
            // next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives while binding runs
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LanguageItemViewModel Item = mItem;
        String ItemDescriptionUpperCase = null;

        // Mask 0x3 covers both bits; for example, setItem alone gives 0x1 & 0x3 = 1, which is
        // non-zero, so the text is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {
            // read Item != null
            boolean ItemJavaLangObjectNull = false;
            // read Item.description
            String ItemDescription = null;

            ItemJavaLangObjectNull = (Item) != (null);
            if (ItemJavaLangObjectNull) {


                ItemDescription = Item.getDescription();
            }

            boolean ItemDescriptionNull = false;

            // A null item or a null description leaves the upper-case value null, and that null is
            // what gets written to the TextView; toUpperCase uses the default locale.
            ItemDescriptionNull = (ItemDescription) != (null);
            if (ItemDescriptionNull) {


                ItemDescriptionUpperCase = ItemDescription.toUpperCase();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.promotionItemTitle, ItemDescriptionUpperCase);
        }
    }
    /* flag mapping
        flag 0 (0x1L): Item
        flag 1 (0x2L): null
    flag mapping end*/
}
