/*
 * Requires implementers to declare toString, which every object already inherits.
 */
package com.ixdarel.util.model;

public interface IModel {
  public String toString();
}
