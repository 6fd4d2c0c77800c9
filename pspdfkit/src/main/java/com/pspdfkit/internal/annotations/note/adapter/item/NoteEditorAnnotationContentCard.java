/*
 * A content card for the note editor built from one existing annotation. The constructor copies
 * the annotation's id, subject, author, contents, color, type, note icon and a formatted creation
 * date into fields, so later changes to the annotation are not reflected unless a setter is
 * called. The setters for content text, color, icon, review summary, menu items and expansion
 * change only this card's fields; nothing in this class writes them back to the annotation.
 * Equality and hashing use the copied and edited fields rather than the annotation reference.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * {@link NoteEditorContentCard} implementation where the card content is the content of
 * provided annotation.
 */
public class NoteEditorAnnotationContentCard implements NoteEditorContentCard {

    /**
     * Holds the annotation's object number; getId widens it to long.
     */
    private final int id;
    @NonNull
    private final Annotation annotation;
    @Nullable
    private final String subject;
    @Nullable
    private final String authorName;
    @Nullable
    private final String creationDateText;
    @Nullable
    private String contentText;
    @Nullable
    private AnnotationReviewSummary annotationReviewSummary;
    /**
     * Starts as an empty EnumSet so getEnabledContextualToolbarItems never returns null before
     * setEnabledContextualMenuItems is called.
     */
    @NonNull
    private Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems = EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);
    @ColorInt
    private int color;
    @NonNull
    private final AnnotationType annotationType;
    @Nullable
    private String iconName = null;

    /**
     * Backs isReviewStatusBoxExpanded and setReviewStatusBoxExpanded; cards start with the box
     * collapsed.
     */
    private boolean isReplyStatusBoxExpanded = false;

    /**
     * Fixed when the card is built; isContentEditingTextAreaEnabled returns it unchanged.
     */
    private final boolean isContentEditingTextBoxEnabled;

    public NoteEditorAnnotationContentCard(@NonNull final Annotation annotation, @Nullable final AnnotationReviewSummary annotationReviewSummary,
                                           final boolean isContentEditingTextBoxEnabled) {
        this.annotation = annotation;
        id = annotation.getObjectNumber();
        this.subject = annotation.getSubject();
        this.authorName = annotation.getCreator();
        this.contentText = annotation.getContents();
        this.color = annotation.getColor();
        this.annotationType = annotation.getType();

        // Only NoteAnnotation exposes an icon name, so other annotation types keep iconName as
        // null.
        if (annotation instanceof NoteAnnotation) {
            this.iconName = ((NoteAnnotation) annotation).getIconName();
        }

        // The date is formatted once, here, with a medium date style and short time style in the
        // default locale; a missing creation date leaves creationDateText null rather than an
        // empty string.
        final Date creationDate = annotation.getCreatedDate();
        if (creationDate != null) {
            this.creationDateText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(creationDate);
        } else {
            this.creationDateText = null;
        }

        this.annotationReviewSummary = annotationReviewSummary;
        this.isContentEditingTextBoxEnabled = isContentEditingTextBoxEnabled;
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Nullable
    @Override
    public String getSubject() {
        return subject;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Nullable
    @Override
    public String getCreationDateText() {
        return creationDateText;
    }

    @Nullable
    @Override
    public String getContentText() {
        return contentText;
    }

    @Override
    public void setContentText(@Nullable final String text) {
        // This updates only the card's copy; the annotation's contents are left as they were.
        contentText = text;
    }

    @Override
    public void setEnabledContextualMenuItems(@NonNull final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems) {
        // The given set is stored as is, not copied, so later changes the caller makes to it show
        // up in this card and in its equality and hash.
        this.enabledContextualMenuItems = enabledContextualMenuItems;
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns the stored set itself, not a copy.
        return enabledContextualMenuItems;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return isReplyStatusBoxExpanded;
    }

    @Override
    public void setReviewStatusBoxExpanded(final boolean expanded) {
        isReplyStatusBoxExpanded = expanded;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return annotationReviewSummary;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable final AnnotationReviewSummary annotationReviewSummary) {
        this.annotationReviewSummary = annotationReviewSummary;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(@ColorInt final int color) {
        this.color = color;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    @Nullable
    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public void setIconName(@Nullable final String iconName) {
        this.iconName = iconName;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return isContentEditingTextBoxEnabled;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        // Annotation-backed cards take content changes and ask to be saved, the opposite of the
        // add-new-reply placeholder.
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        return true;
    }

    /**
     * The annotation reference is not compared, so two cards with the same object number and equal
     * copied fields are equal even when built from different Annotation objects. Because
     * instanceof is used, a subclass instance can also compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof final NoteEditorAnnotationContentCard that)) {
            return false;
        }
        return (id == that.id
                && color == that.color
                && isReplyStatusBoxExpanded == that.isReplyStatusBoxExpanded
                && isContentEditingTextBoxEnabled == that.isContentEditingTextBoxEnabled
                && Objects.equals(subject, that.subject)
                && Objects.equals(authorName, that.authorName)
                && Objects.equals(creationDateText, that.creationDateText)
                && Objects.equals(contentText, that.contentText)
                && Objects.equals(annotationReviewSummary, that.annotationReviewSummary)
                && Objects.equals(enabledContextualMenuItems, that.enabledContextualMenuItems)
                && annotationType == that.annotationType
                && Objects.equals(iconName, that.iconName)
        );
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields compared in equals, leaving out the annotation, so equal
        // cards always give equal hashes.
        return Objects.hash(id, subject, authorName, creationDateText, contentText, annotationReviewSummary,
                enabledContextualMenuItems, color, annotationType, iconName, isReplyStatusBoxExpanded, isContentEditingTextBoxEnabled);
    }
}
