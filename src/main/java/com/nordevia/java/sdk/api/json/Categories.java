/*
 * Gson target for the categories payload; CategoryTask returns its list, which is null when the
 * key is absent.
 */
package com.nordevia.java.sdk.api.json;

import com.nordevia.java.sdk.api.Category;

import java.util.List;

/**
 * {"categories":[{"id":1,"position":1,"title":"…","description":"…"}]}
 */
public class Categories {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
