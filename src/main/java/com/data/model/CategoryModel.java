package com.data.model;

/**
 * A theme category of the feed's category strip: ids 0..11, or -1 for "Back".
 */
public class CategoryModel {

    private final int categoryId;
    private final String name;

    public CategoryModel(int categoryId, String name) {
        this.categoryId = categoryId;
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
