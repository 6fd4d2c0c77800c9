/*
 * Holds the state of a card where the user types a new comment on an Instant annotation, giving
 * the note editor fixed identity data plus one mutable draft text. The constructor takes the icon,
 * the author and the root annotation, and the root annotation supplies the colour and type.
 * setContentText stores the draft that getContentText later returns, and the enabled contextual
 * menu items are kept in a private set. Setters other than these two ignore their input, and the
 * review getters return null or false. The flags mark the card as editable and receiving content
 * changes, but never to be saved.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * The "add new comment" card in the note editor for Instant annotation comments.
 */
public class NoteEditorAddNewInstantCommentCard implements NoteEditorContentCard {

    private final long cardId;
    @NonNull
    private final String iconName;
    @NonNull
    private final String authorName;
    @NonNull
    private final Annotation rootAnnotation;
    @Nullable
    private String text;
    @NonNull
    private final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledMenuItems;

    /**
     * Null arguments are rejected through Preconditions before any field is assigned. cardId is
     * not checked here; the IntRange annotation only documents that it is expected to be at least
     * 1.
     */
    public NoteEditorAddNewInstantCommentCard(@NonNull String iconName, @NonNull Annotation rootAnnotation, @NonNull String authorName, @IntRange(from = 1) long cardId) {
        Preconditions.requireArgumentNotNull(iconName, "iconName");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");
        Preconditions.requireArgumentNotNull(authorName, "authorName");
        this.iconName = iconName;
        this.rootAnnotation = rootAnnotation;
        this.authorName = authorName;
        this.cardId = cardId;
        // The set starts empty and is only ever cleared and refilled, so it stays an EnumSet for
        // the life of the card.
        this.enabledMenuItems = EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);
    }

    @Override
    public long getId() {
        return cardId;
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @NonNull
    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Nullable
    @Override
    public String getCreationDateText() {
        // The current time is formatted on every call, so the shown date follows the clock rather
        // than being fixed at construction. For example, two calls a minute apart return different
        // text.
        final Date now = new Date();
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return dateFormat.format(now);
    }

    @Override
    public void setContentText(@Nullable String contentText) {
        text = contentText;
    }

    @Nullable
    @Override
    public String getContentText() {
        return text;
    }

    @Override
    public void setEnabledContextualMenuItems(@NonNull Set<NoteEditorContract.AdapterView.ContextualMenuItem> contextualMenuItems) {
        // Clearing first makes this a full replacement, so passing an empty set disables every
        // item.
        enabledMenuItems.clear();
        enabledMenuItems.addAll(contextualMenuItems);
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Because the field's static type is Set, the copyOf(Collection) overload is chosen. It
        // succeeds on an empty set only because the runtime object is an EnumSet. Callers get a
        // separate copy and cannot change this card's state through it.
        return EnumSet.copyOf(enabledMenuItems);
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean isExpanded) {
        // unused
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary reviewSummary) {
        // unused
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setColor(int color) {
        // unused
    }

    @Override
    public int getColor() {
        // The colour always comes from the root annotation, so setColor has no visible effect on
        // this card.
        return rootAnnotation.getColor();
    }

    @Override
    public void setIconName(@Nullable String iconName) {
        // The icon of this card can't be changed.
    }

    @NonNull
    @Override
    public String getIconName() {
        // Returns the name given to the constructor, which setIconName cannot replace.
        return iconName;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return rootAnnotation.getType();
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return rootAnnotation;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return true;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return true;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
