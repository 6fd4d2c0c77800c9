package com.pspdfkit.internal.annotations.note.mvp.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

import java.util.Set;

/** A card of the note editor: the text of an annotation or of a reply, with its author and review state. */
public interface NoteEditorContentCard {

    /** Stable id of the card in the list. */
    long getId();

    /** The annotation shown by the card; {@code null} for a placeholder card. */
    @Nullable
    Annotation getAnnotation();

    @Nullable
    String getSubject();

    @Nullable
    String getAuthorName();

    @Nullable
    String getCreationDateText();

    @Nullable
    String getContentText();

    void setContentText(@Nullable String text);

    void setEnabledContextualMenuItems(@NonNull Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems);

    @NonNull
    Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems();

    boolean isReviewStatusBoxExpanded();

    void setReviewStatusBoxExpanded(boolean expanded);

    @Nullable
    AnnotationReviewSummary getAnnotationReviewSummary();

    void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary annotationReviewSummary);

    @ColorInt
    int getColor();

    void setColor(@ColorInt int color);

    @Nullable
    AnnotationType getAnnotationType();

    @Nullable
    String getIconName();

    void setIconName(@Nullable String iconName);

    /** Whether the card is the placeholder that turns into a new reply when tapped. */
    boolean isAddNewReplyPlaceholder();

    boolean prefersExplicitInteractionForCommentCreation();

    boolean isContentEditingTextAreaEnabled();

    boolean shouldReceiveContentChanges();

    boolean shouldBeSaved();
}
