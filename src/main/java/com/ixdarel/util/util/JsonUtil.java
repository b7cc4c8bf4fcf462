/*
 * Helpers over org.json values: get-or-create accessors for nested containers, recursive deep
 * copies, and lenient readers that turn JSON values into Java wrappers. The single-value readers
 * treat null, JSONObject.NULL and the empty string alike as missing and return null; the key-array
 * overloads try each key in order and return the first non-null reading. Errors from the JSON
 * library or from number parsing are rethrown as BaseRuntimeException.
 */
package com.ixdarel.util.util;

import com.ixdarel.util.BaseRuntimeException;
import com.ixdarel.util.data.BaseObject;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	  private static final String BLANK_FIELD = "";
	  

	  /**
	   * If key is absent or holds something other than an object, a fresh empty object is stored
	   * under key, replacing that value; the same instance is returned, so changes to it show up
	   * in parent.
	   */
	  public static JSONObject getOrCreateJsonObject(String key, JSONObject parent) {
	    JSONObject child = parent.optJSONObject(key);
	    if (child == null) {
	      child = new JSONObject();
	      try {
	        parent.put(key, child);
	      } catch (JSONException ex) {
	        throw new BaseRuntimeException(ex);
	      }
	    }
	    return child;
	  }

	  /**
	   * Same get-or-create rule as getOrCreateJsonObject, applied to arrays.
	   */
	  public static JSONArray getOrCreateJsonArray(String key, JSONObject parent) {
	    JSONArray child = parent.optJSONArray(key);
	    if (child == null) {
	      child = new JSONArray();
	      try {
	        parent.put(key, child);
	      } catch (JSONException ex) {
	        throw new BaseRuntimeException(ex);
	      }
	    }
	    return child;
	  }

	  /**
	   * Recurses into nested objects and arrays so the copy shares no container with source; all
	   * other values, strings and numbers included, are put as the same references.
	   */
	  public static JSONObject createCopy(JSONObject source) {
	    Iterator enu = source.keys();
	    JSONObject copy = new JSONObject();

	    try {
	      while (enu.hasNext()) {
	        String curKey = (String)enu.next();
	        Object value = source.opt(curKey);

	        if (value instanceof JSONObject) {
	          JSONObject subObj = createCopy((JSONObject)value);
	          copy.put(curKey, subObj);
	        } else if (value instanceof JSONArray) {
	          JSONArray subArr = createCopy((JSONArray)value);
	          copy.put(curKey, subArr);
	        } else {
	          copy.put(curKey, value);
	        }
	      }
	    } catch (JSONException ex) {
	      throw new BaseRuntimeException(ex);
	    }

	    return copy;
	  }

	  public static JSONArray createCopy(JSONArray source) {
	    JSONArray copy = new JSONArray();
	    int len = source.length();

	    for (int i = 0; i < len; i++) {
	      Object value = source.opt(i);

	      if (value instanceof JSONObject) {
	        JSONObject subObj = createCopy((JSONObject)value);
	        copy.put(subObj);
	      } else if (value instanceof JSONArray) {
	        JSONArray subArr = createCopy((JSONArray)value);
	        copy.put(subArr);
	      } else {
	        copy.put(value);
	      }
	    }

	    return copy;
	  }

	  /**
	   * Initializes the passed BaseObject from value, or returns null when value is missing or
	   * blank; any non-blank value that is not a JSONObject fails the cast with
	   * ClassCastException.
	   */
	  public static Object newObj(Object value, BaseObject newObj) {
		  if(value == null || JSONObject.NULL.equals(value) ||  value.equals("")) {
			  newObj = null;
		  } else {
			  newObj.init((JSONObject)value);
		  }
		  return newObj;
	  }
	  
	  /**
	   * Maps JSONObject.NULL to plain null but, unlike the typed readers, keeps an empty string as
	   * it is.
	   */
	  public static Object checkNull(Object value) {
	    if (value == null || JSONObject.NULL.equals(value)) {
	      return null;
	    }

	    return value;
	  }
	  

	  /**
	   * Non-string values are rendered with toString, so a number 5 comes back as "5".
	   */
	  public static String getString(Object value) {
	    if (value == null || JSONObject.NULL.equals(value) || value.equals(BLANK_FIELD)) {
	      return null;
	    }

	    return value.toString();
	  }

	  public static Boolean getBoolean(Object value) {
	    Boolean b = null;

	    if (value == null || JSONObject.NULL.equals(value) || value.equals(BLANK_FIELD)) {
	      return b;
	    }

	    if (value instanceof Boolean) {
	      b = (Boolean)value;
	    } else {
	      // Any string other than "true" in any letter case, such as "yes" or "1", reads as FALSE;
	      // a value that is neither Boolean nor String fails this cast.
	      b = ((String)value).equalsIgnoreCase("true")? Boolean.TRUE:Boolean.FALSE;
	    }

	    return b;
	  }

	  public static Integer getInteger(Object value) {
	    Integer in = null;

	    if (value == null || JSONObject.NULL.equals(value)|| value.equals(BLANK_FIELD)) {
	      return in;
	    }

	    if (value instanceof Integer) {
	      in = (Integer)value;
	    } else {
	      // Only Integer and String are accepted here: a Long or Double value fails this cast, and
	      // a string like "4.2" fails parsing and is rethrown.
	      String data = (String)value;

	      try {
	        in = new Integer(Integer.parseInt(data));
	      } catch (NumberFormatException ex) {
	        throw new BaseRuntimeException("data '" + data + "' is not parsable as an 'integer'.", ex);
	      }
	    }

	    return in;
	  }

	  public static Long getLong(Object value) {
	    Long lg = null;

	    if (value == null || JSONObject.NULL.equals(value) || value.equals(BLANK_FIELD)) {
	      return lg;
	    }

	    if (value instanceof Long) {
	      lg = (Long)value;
	    } else if (value instanceof Integer) {
	      // Integer values are widened, so getLong accepts what getInteger accepts; other
	      // non-string types still fail the cast below.
	      lg = new Long(((Integer)value).longValue());
	    }else {
	      String data = (String)value;

	      try {
	        lg = new Long(Long.parseLong(data));
	      } catch (NumberFormatException ex) {
	        throw new BaseRuntimeException("data '" + data + "' is not parsable as a 'long'.", ex);
	      }
	    }

	    return lg;
	  }

	  /**
	   * With keys {"name", "title"} and name set to "", the blank name is skipped and title's
	   * value is returned. A parse failure on an earlier key is thrown rather than skipped.
	   */
	  public static String getString(String[] keys, JSONObject data) {
	    if ((keys == null) || (keys.length < 1)) {
	      return null;
	    }

	    int len = keys.length;

	    for (int i = 0; i < len; i++) {
	      String string = getString(data.opt(keys[i]));

	      if (string != null) {
	        return string;
	      }
	    }

	    return null;
	  }

	  public static Boolean getBoolean(String[] keys, JSONObject data) {
	    if ((keys == null) || (keys.length < 1)) {
	      return null;
	    }

	    int len = keys.length;

	    for (int i = 0; i < len; i++) {
	      Boolean b = getBoolean(data.opt(keys[i]));

	      if (b != null) {
	        return b;
	      }
	    }

	    return null;
	  }

	  public static Integer getInteger(String[] keys, JSONObject data) {
	    if ((keys == null) || (keys.length < 1)) {
	      return null;
	    }

	    int len = keys.length;

	    for (int i = 0; i < len; i++) {
	      Integer in = getInteger(data.opt(keys[i]));

	      if (in != null) {
	        return in;
	      }
	    }

	    return null;
	  }

	  public static Long getLong(String[] keys, JSONObject data) {
	    if ((keys == null) || (keys.length < 1)) {
	      return null;
	    }

	    int len = keys.length;

	    for (int i = 0; i < len; i++) {
	      Long lg = getLong(data.opt(keys[i]));

	      if (lg != null) {
	        return lg;
	      }
	    }

	    return null;
	  }
}
