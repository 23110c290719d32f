package com.altator.hologram.utils;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.data.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two category lists: the same item by id, the same contents by name. The old list is
 * copied, because the caller clears it before the result is dispatched.
 */
public class CategoryDiffCallback extends DiffUtil.Callback {

    private final List<CategoryModel> oldList;
    private final List<CategoryModel> newList;

    public CategoryDiffCallback(List<CategoryModel> oldList, List<CategoryModel> newList) {
        this.oldList = new ArrayList<>(oldList);
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getCategoryId() == newList.get(newItemPosition).getCategoryId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(oldList.get(oldItemPosition).getName(), newList.get(newItemPosition).getName());
    }
}
