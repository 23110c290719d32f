/*
 * Binds the three views of a category item to the holder's fields by resource id, throwing with
 * the field name in the message if a required view is missing. unbind nulls the fields so the
 * views can be released.
 */
package com.altator.hologram.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.altator.hologram.R;
import com.altator.hologram.utils.MLRoundedImageView;

public class CategoriesRecyclerViewAdapter$MyViewHolder_ViewBinding<T extends CategoriesRecyclerViewAdapter.MyViewHolder>
        implements Unbinder {
    protected T target;

    public CategoriesRecyclerViewAdapter$MyViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.roundImage = Utils.findRequiredViewAsType(source, R.id.round_image, "field 'roundImage'", MLRoundedImageView.class);
        target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
        target.shimmerFrameLayout = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerFrameLayout'", ShimmerFrameLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Because target is cleared below, a second unbind finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.roundImage = null;
        target.categoryName = null;
        target.shimmerFrameLayout = null;
    }
}
