package com.norvavo.pleasefix.entities;

/**
 * A photo of a pending report. photo is the path "folder/file name" under the app's files
 * directory.
 */
public class PhotoEntity implements IDbEntity {
    private int dbId;
    private String photo;

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
