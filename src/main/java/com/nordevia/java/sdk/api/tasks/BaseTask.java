package com.nordevia.java.sdk.api.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

/**
 * Base of the API tasks. The url carries the task and asks for a JSON reply, so every request a
 * task sends names it: &lt;domain&gt;/api?task=&lt;task&gt;&amp;resp=json.
 */
public class BaseTask {

    /** Format of the dates in the server's JSON and in the forms. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    protected String url;
    protected NordeviaHttpClient client;

    public BaseTask(String url, String task) {
        this(url, task, new NordeviaHttpClient());
    }

    public BaseTask(String url, String task, NordeviaHttpClient client) {
        this.url = url + "?task=" + task + "&resp=json";
        this.client = client;
    }

    /**
     * Parses JSON with Gson; a malformed text raises JsonSyntaxException.
     */
    public static <T> T fromString(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Parses the "payload" object of a server reply, or returns null when there is none.
     */
    protected static <T> T payloadFromString(String json, Class<T> cls) {
        JsonElement payload = null;
        JsonElement root = JsonParser.parseString(json);
        if (root.isJsonObject()) {
            payload = ((JsonObject) root).get("payload");
        }
        return payload == null ? null : GSON.fromJson(payload, cls);
    }
}
