/*
 * An empty abstract base class that declares no members.
 */
package com.ixdarel.util.model;

public abstract class Model {
}
