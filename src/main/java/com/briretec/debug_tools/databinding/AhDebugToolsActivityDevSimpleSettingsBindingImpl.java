/*
 * Builds the binding by collecting the layout's views into a 14-slot array and passing them to the
 * parent constructor. Slot 0 is the root ConstraintLayout, and slots 1 to 13 come from the ids in
 * sViewsWithIds. The layout has no variables or observed fields, so the only state is a dirty
 * flag. invalidateAll sets that flag, and executeBindings just clears it.
 */
package com.briretec.debug_tools.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.briretec.debug_tools.R;

public class AhDebugToolsActivityDevSimpleSettingsBindingImpl extends AhDebugToolsActivityDevSimpleSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The number for each id is its slot in the bindings array, e.g. R.id.spinner_account_evn
        // maps to 8, and the constructor passes bindings[8] as spinnerAccountEvn.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vgp_title, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_kill, 3);
        sViewsWithIds.put(R.id.switch_debug_secure_no, 4);
        sViewsWithIds.put(R.id.tv_biz_evn, 5);
        sViewsWithIds.put(R.id.spinner_biz_evn, 6);
        sViewsWithIds.put(R.id.tv_account_evn, 7);
        sViewsWithIds.put(R.id.spinner_account_evn, 8);
        sViewsWithIds.put(R.id.switch_upaas_test_env, 9);
        sViewsWithIds.put(R.id.switch_cms_test_env, 10);
        sViewsWithIds.put(R.id.tv_show_cms_list, 11);
        sViewsWithIds.put(R.id.tv_force_update_cms, 12);
        sViewsWithIds.put(R.id.vgp_other_env, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public AhDebugToolsActivityDevSimpleSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 14 slots are the root at slot 0 plus the 13 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private AhDebugToolsActivityDevSimpleSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Spinner) bindings[8]
            , (android.widget.Spinner) bindings[6]
            , (android.widget.Switch) bindings[10]
            , (android.widget.Switch) bindings[4]
            , (android.widget.Switch) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared first; setRootTag then marks the root view with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which here only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag in use.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and stores nothing, as the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a batch only clears the dirty flags.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
