package com.ixdarel.util.data;

import org.json.JSONObject;

/**
 * An object filled from JSON, as JsonUtil.newObj does.
 */
public abstract class BaseObject {

	public abstract void init(JSONObject json);
}
