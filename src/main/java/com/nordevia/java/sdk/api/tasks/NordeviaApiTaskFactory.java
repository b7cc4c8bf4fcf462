/*
 * Builds every API task on one base url, <domain>/api, and gives each task the client field's
 * value at the moment the task is created.
 */
package com.nordevia.java.sdk.api.tasks;

import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.util.Validate;

/**
 * Creates the API tasks on &lt;domain&gt;/api. Each task gets the client this field holds when the
 * task is created.
 */
public class NordeviaApiTaskFactory {

    /**
     * Shared by the tasks: timeouts, authentication or parameters set on it reach every task that
     * holds it, and a replacement client reaches only tasks created afterwards.
     */
    public NordeviaHttpClient client;

    private final String url;

    private NordeviaApiTaskFactory(String url) {
        this.url = url;
        this.client = new NordeviaHttpClient();
    }

    public static NordeviaApiTaskFactory newInstance(String domain) {
        // The only way to build a factory, since the constructor is private; the domain goes
        // through Validate.removeTrailingSlashes before /api is appended.
        return new NordeviaApiTaskFactory(Validate.removeTrailingSlashes(domain) + "/api");
    }

    public LocationTask createLocationTask() {
        return new LocationTask(url, client);
    }

    public VersionTask createVersionTask() {
        return new VersionTask(url, client);
    }

    public ReportTask createReportTask() {
        return new ReportTask(url, client);
    }

    public CategoryTask createCategoryTask() {
        return new CategoryTask(url, client);
    }

    public CommentTask createCommentTask() {
        return new CommentTask(url, client);
    }
}
