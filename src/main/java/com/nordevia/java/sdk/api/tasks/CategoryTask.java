package com.nordevia.java.sdk.api.tasks;

import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.json.Categories;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.content.Body;

import java.util.List;

/**
 * Fetches the report categories.
 */
public class CategoryTask extends BaseTask {

    private static final String TASK = "categories";

    public CategoryTask(String url, NordeviaHttpClient client) {
        super(url, TASK, client);
    }

    /**
     * @return the categories, or null when the reply has no payload
     */
    public List<Category> all() {
        Categories categories = payloadFromString(client.sendMultipartPostRequest(url, new Body()), Categories.class);
        return categories == null ? null : categories.getCategories();
    }
}
