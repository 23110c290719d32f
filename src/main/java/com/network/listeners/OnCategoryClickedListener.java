package com.network.listeners;

import com.data.model.CategoryModel;

/** A category chosen in the feed. */
public interface OnCategoryClickedListener {
    void onCategoryClicked(CategoryModel category, int position);
}
