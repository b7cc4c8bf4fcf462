/*
 * Background task that sends locally queued comments to the server through CommentsApi. Each
 * PendingCommentEntity is copied into a Comment, wrapped in CommentFields with the author's email,
 * and submitted one at a time. An entry is deleted from the pending-comment table only when the
 * server answers with error code 0; any other outcome leaves it queued for a later run.
 */
package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.CommentsApi;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.PendingCommentEntity;
import com.nordevia.java.sdk.api.Comment;
import com.nordevia.java.sdk.api.CommentFields;
import com.nordevia.java.sdk.api.json.Response;

import java.util.List;

/**
 *
 * Task class for comment uploading
 *
 */

public class CommentUploaderTask extends
        AsyncTask<List<PendingCommentEntity>, Void, Void> {

    private Context mContext;

    public CommentUploaderTask(Context context) {
        mContext = context;
    }

    /*
     * This hits a server endpoint and comment is uploaded one by one.
     * Fire & Forget concept.
     */
    @Override
    protected Void doInBackground(List<PendingCommentEntity>... params) {
        // Settings are reloaded first because isAuthenticated comes from Preferences; when the
        // user is not authenticated, the whole list stays queued.
        Preferences.loadSettings(mContext);
        if (Preferences.isAuthenticated) {
            // Only the first list passed to execute is processed; any further arguments are
            // ignored.
            List<PendingCommentEntity> listPendingComments = params[0];
            CommentsApi commentApi = new CommentsApi();
            for (PendingCommentEntity pcEntity : listPendingComments) {
                try {
                    CommentFields comment = new CommentFields();
                    Comment c = new Comment();
                    c.setAuthor(pcEntity.getCommentAuthor());
                    c.setDescription(pcEntity.getCommentDescription());
                    c.setReportId(pcEntity.getReportId());

                    comment.fill(c);
                    comment.setEmail(pcEntity.getEmailId());

                    // Authentication is applied again before each submit, using the credentials
                    // stored at that moment.
                    commentApi.setAuthorizedAuthentication(mContext);
                    final Response response = commentApi.submit(comment);

                    // A null response neither deletes nor logs anything, so the comment stays
                    // pending.
                    if (response != null) {
                        // 0 is Zero -The request has no error.
                        if (response.getErrorCode() == 0) {
                            // delete the pending comment
                            boolean isDeleted = Database.mPendingCommentDao
                                    .deleteCommentByDBId(pcEntity.getDbId());
                            Log.v("CommentUploaderTask",
                                    "======== CommentUploaderTask: Is deleted successfully : "
                                            + isDeleted);
                        } else {
                            Log.v("CommentUploaderTask",
                                    "======= CommentUploaderTask: Failed: "
                                            + response.getErrorCode()
                                            + ", Message: "
                                            + response.getErrorMessage());
                        }
                    }

                } catch (Exception e) {
                    // Failures are caught per comment, so one bad entry does not stop the rest of
                    // the list from being sent.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
