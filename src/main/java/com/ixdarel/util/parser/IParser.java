/*
 * Turns raw string data into an IModel, throwing any exception on failure.
 */
package com.ixdarel.util.parser;

import com.ixdarel.util.model.IModel;

public interface IParser {
	public IModel parse(String data) throws Exception;
	public String toString();
}
