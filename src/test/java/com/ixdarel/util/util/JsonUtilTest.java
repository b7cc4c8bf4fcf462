/*
 * Checks JsonUtil's typed readers. They take either a raw value or a list of fallback keys tried
 * in order, where blank strings, JSON null and missing keys move on to the next key. Unparsable
 * numbers raise BaseRuntimeException, and newObj fills a BaseObject from JSON or gives null for
 * empty input.
 */
package com.ixdarel.util.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixdarel.util.BaseRuntimeException;
import com.ixdarel.util.data.BaseObject;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void typedGettersReadNumbersStringsAndFallbackKeys() throws Exception {
        JSONObject data = new JSONObject(
                "{\"id\":\"42\",\"count\":7,\"big\":\"9000000000\",\"ok\":\"TRUE\",\"off\":false,"
                        + "\"blank\":\"\",\"none\":null,\"name\":\"Ada\"}");

        // "blank" is an empty string and "none" is JSON null, so both are skipped and the string
        // "42" from "id" is converted to an Integer.
        assertEquals(Integer.valueOf(42), JsonUtil.getInteger(new String[] {"blank", "none", "id"}, data));
        assertEquals(Integer.valueOf(7), JsonUtil.getInteger(data.opt("count")));
        // 9000000000 exceeds the int range, so it is read as a Long from its string form.
        assertEquals(Long.valueOf(9000000000L), JsonUtil.getLong(data.opt("big")));
        assertEquals(Long.valueOf(7), JsonUtil.getLong(new String[] {"missing", "count"}, data));
        // The string "TRUE" is read as true, so case does not matter.
        assertEquals(Boolean.TRUE, JsonUtil.getBoolean(data.opt("ok")));
        // null is skipped, but a real false is returned rather than treated as missing.
        assertEquals(Boolean.FALSE, JsonUtil.getBoolean(new String[] {"none", "off"}, data));
        assertEquals("Ada", JsonUtil.getString(new String[] {"blank", "name"}, data));
        // Every key is blank, null or absent, so the result is null instead of an empty string.
        assertNull(JsonUtil.getString(new String[] {"blank", "none", "missing"}, data));
    }

    @Test
    public void unparsableNumberRaisesWithItsCause() {
        // The NumberFormatException from "4x" is kept as the cause of the wrapping exception.
        BaseRuntimeException ex = assertThrows(BaseRuntimeException.class, () -> JsonUtil.getInteger("4x"));
        assertTrue(ex.getCause() instanceof NumberFormatException);
    }

    @Test
    public void newObjFillsTheObjectOrGivesNullForBlank() throws Exception {
        StringBuilder seen = new StringBuilder();
        BaseObject obj = new BaseObject() {
            @Override
            public void init(JSONObject json) {
                seen.append(json.optString("title"));
            }
        };

        // newObj passes the JSON to init and returns the same instance it was given.
        assertSame(obj, JsonUtil.newObj(new JSONObject("{\"title\":\"Pothole\"}"), obj));
        assertEquals("Pothole", seen.toString());
        // JSON null and an empty string both give null.
        assertNull(JsonUtil.newObj(JSONObject.NULL, obj));
        assertNull(JsonUtil.newObj("", obj));
    }
}
