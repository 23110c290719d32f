package com.network.listeners;

import com.data.model.CategoryModel;

/** A tap on a category's round image in the category strip. */
public interface OnRoundImageClickListener {
    void onCategoryClicked(CategoryModel category, int position);
}
