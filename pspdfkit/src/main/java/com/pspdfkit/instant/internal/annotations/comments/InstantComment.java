package com.pspdfkit.instant.internal.annotations.comments;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeComment;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Date;

/**
 * This class represents a single comment for an annotation in a comment thread.
 */
public class InstantComment {

  private final @NonNull String commentId;
  private final @NonNull String authorName;
  private final @NonNull String text;
  private final @NonNull Date creationDate;
  private final @NonNull Date lastModificationDate;

  /**
   * Copies every field out of the native comment once, so later changes to the native object are
   * not seen here. A null argument is rejected before any getter is called.
   */
  public InstantComment(@NonNull NativeComment nativeComment) {
    Preconditions.requireArgumentNotNull(nativeComment, "nativeComment");

    this.commentId = nativeComment.getId();
    this.authorName = nativeComment.getAuthorName();
    this.text = nativeComment.getContent();
    // Both dates are kept as the same Date objects returned by the native comment; the getters
    // hand out those same mutable objects.
    this.creationDate = nativeComment.getCreatedAt();
    this.lastModificationDate = nativeComment.getUpdatedAt();
  }

  /**
   * Returns the comment's unique identifier.
   */
  public @NonNull String getCommentId() {
    return commentId;
  }

  /**
   * Returns the name of the comment's author.
   */
  public @NonNull String getAuthorName() {
    return authorName;
  }

  /**
   * Returns the contents of this comment.
   */
  public @NonNull String getText() {
    return text;
  }

  /**
   * Returns the date this comment was created at.
   */
  public @NonNull Date getCreationDate() {
    return creationDate;
  }

  /**
   * Returns the date this comment was modified at.
   */
  public @NonNull Date getLastModificationDate() {
    return lastModificationDate;
  }
}
