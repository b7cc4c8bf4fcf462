/*
 * Callback with a single reloadLog method that receives a boolean flag.
 */
package com.ixdarel.util.util;

public interface LogListener {
	void reloadLog(boolean flag);
}
