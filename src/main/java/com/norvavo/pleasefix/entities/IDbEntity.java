/*
 * Contract for objects that carry an integer database id, which can be read and set.
 */
package com.norvavo.pleasefix.entities;

public interface IDbEntity {

    public int getDbId();

    public void setDbId(int id);
}
