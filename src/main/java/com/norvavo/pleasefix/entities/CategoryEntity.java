/*
 * Holds one category: its local row id, the server's id, title, description and position.
 * addCategory fills everything except the row id from an SDK Category. The row id is set
 * separately through setDbId, so an entity built from the server keeps a dbId of 0 until one is
 * assigned.
 */
package com.norvavo.pleasefix.entities;

import com.nordevia.java.sdk.api.Category;

/**
 * A report category as stored on the device. categoryId is the server's id.
 */
public class CategoryEntity implements IDbEntity {
    /**
     * Local row id; addCategory leaves it unchanged.
     */
    private int dbId;
    private int categoryId;
    private String categoryTitle;
    private String categoryDescription;
    private int categoryPosition;

    /**
     * Copies a category received from the server or read from cat.json.
     */
    public void addCategory(Category category) {
        // category must not be null; its four values are copied field by field.
        this.categoryId = category.getId();
        this.categoryTitle = category.getTitle();
        this.categoryDescription = category.getDescription();
        this.categoryPosition = category.getPosition();
    }

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }
}
