/*
 * Creates highlight annotations for the Instant highlight comment tool. It builds each highlight
 * with the parent's text-rect logic and marks it as an Instant comment root. It also turns off
 * merging with other markup, and once the annotation has been added it opens the annotation editor
 * on it.
 */
package com.pspdfkit.instant.internal.views.page;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

/**
 * Handler for creating Instant highlight comment annotations.
 */
public class InstantHighlightCommentCreationModeHandler extends HighlightAnnotationModeHandler {

  public InstantHighlightCommentCreationModeHandler(
      @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler,
      @NonNull AnnotationToolVariant annotationToolVariant) {
    super(annotationCreationSpecialModeHandler, annotationToolVariant);
  }

  @Override
  @NonNull
  public AnnotationTool getAnnotationTool() {
    return AnnotationTool.INSTANT_HIGHLIGHT_COMMENT;
  }

  @Nullable
  @Override
  protected HighlightAnnotation createAnnotation(@NonNull List<RectF> selectedTextRects) {
    // Create the annotation instance.
    final HighlightAnnotation highlightAnnotation = super.createAnnotation(selectedTextRects);

    // A null from the parent is returned unchanged, so nothing is marked and no annotation is
    // produced.
    if (highlightAnnotation == null) {
      // Stop for any issue.
      return null;
    }

    // Mark as Instant Comment.
    highlightAnnotation.getInternal().markAsInstantCommentRoot();

    return highlightAnnotation;
  }

  /**
   * Returning false tells the parent not to merge the new highlight with other markup annotations,
   * so each created highlight stays a separate, marked annotation.
   */
  @Override
  protected boolean mergeMarkupAnnotations() {
    // Disable merging for Instant Comment annotations.
    return false;
  }

  @Override
  protected void onNewAnnotationAdded(
      @NonNull BaseRectsAnnotation addedAnnotation,
      @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler) {
    super.onNewAnnotationAdded(addedAnnotation, annotationCreationSpecialModeHandler);
    // Runs after the parent's handling of the addition, so the editor opens on an annotation that
    // has already been added.
    annotationCreationSpecialModeHandler.showAnnotationEditor(addedAnnotation);
  }
}
