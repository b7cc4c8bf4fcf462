/*
 * Operations on offline comments: add one, list all, and delete one by its local row id.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.PendingCommentEntity;

import java.util.List;

public interface IPendingCommentDao {
    boolean addPendingComment(PendingCommentEntity comment);

    List<PendingCommentEntity> fetchPendingComments();

    boolean deleteCommentByDBId(int id);
}
