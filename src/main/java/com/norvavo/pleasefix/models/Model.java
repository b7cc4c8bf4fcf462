package com.norvavo.pleasefix.models;

/**
 * Base class for the app's models.
 */
public abstract class Model {

	/**
	 * Holds no state, so subclasses need no constructor arguments.
	 */
	public Model() {
	}
}
