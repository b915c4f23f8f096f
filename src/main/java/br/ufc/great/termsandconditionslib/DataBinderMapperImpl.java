/*
 * Resolves data-binding classes for this library's layouts. A static table maps the dialog
 * layout's resource id to a local index. getDataBinder checks the view's tag before building the
 * dialog binding, and this library's own mapper is combined with the base adapters mapper through
 * collectDependencies.
 */
package br.ufc.great.termsandconditionslib;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * SparseIntArray.get returns 0 for ids that are not present, so local index 0 means "not
     * handled by this mapper".
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(DialogLayoutId.dialogLayoutId, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the base adapters mapper so that layouts this mapper does not know can still be
        // resolved through it.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown layoutId gives 0, which skips the whole block and returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag identifies which layout variant was inflated, so a known layout whose root
            // has no tag cannot be matched.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case 1: {
                    // Only this exact tag string is accepted; any other tag on the dialog layout
                    // throws instead of returning null.
                    if("layout/dialog_terms_and_conditions_lib_0".equals(tag)) {
                        return new br.ufc.great.termsandconditionslib.databinding.DialogTermsAndConditionsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_terms_and_conditions_lib is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // For multi-view roots the switch has no cases, so the result is null even for the known
        // layout, unless a missing tag throws first.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }
}
