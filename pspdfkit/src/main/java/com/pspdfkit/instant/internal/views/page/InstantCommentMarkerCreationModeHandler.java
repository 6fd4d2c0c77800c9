/*
 * Creates note annotations for the Instant comment marker tool, marking each new note as an
 * Instant comment root and then running the parent's preparation.
 */
package com.pspdfkit.instant.internal.views.page;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Handler for creating Instant comment marker annotations.
 */
public class InstantCommentMarkerCreationModeHandler extends NoteCreationModeHandler {

  public InstantCommentMarkerCreationModeHandler(
      @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler,
      @NonNull AnnotationToolVariant annotationToolVariant) {
    super(annotationCreationSpecialModeHandler, annotationToolVariant);
  }

  @Override
  @NonNull
  public AnnotationTool getAnnotationTool() {
    return AnnotationTool.INSTANT_COMMENT_MARKER;
  }

  @Override
  protected void prepareNewAnnotationBeforeAdding(@NonNull NoteAnnotation newAnnotation) {
    // Mark as Instant Comment.
    newAnnotation.getInternal().markAsInstantCommentRoot();

    // The mark is set before the parent's preparation runs, so that preparation already sees a
    // comment root.
    super.prepareNewAnnotationBeforeAdding(newAnnotation);
  }
}
