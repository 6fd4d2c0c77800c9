package com.pspdfkit.instant.internal.annotations.comments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorAddNewInstantCommentCard;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorInstantCommentContentCard;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Model representing an Instant Comment annotation.
 */
public final class InstantCommentEditorModel implements NoteEditorContract.Model, AnnotationProvider.OnAnnotationUpdatedListener {

  /**
   * The annotation being edited.
   */
  private final @NonNull Annotation annotation;

  /**
   * Title shown in the editor.
   */
  private final @NonNull String title;

  /**
   * A preferences manager that persists annotation last used preferences globally.
   */
  private final @NonNull AnnotationPreferencesManager annotationPreferences;

  /** An annotation provider the user can use to attach comments and retrieve existing comments for an annotation. */
  private final @NonNull InstantAnnotationProviderImpl annotationProvider;

  /**
   * The last cards we've produced, used both to return immediately in
   * {@link #getEditedAnnotationCardItem()} and to avoid refreshing the data if we already have it in memory.
   */
  private volatile @Nullable List<NoteEditorContentCard> currentCommentCards;

  /**
   * Cards being edited at the moment (this is currently used for the add new comment card)
   */
  private volatile @Nullable NoteEditorAddNewInstantCommentCard currentlyEditedCommentDraft;

  /** The external card publisher. Emits all applicable cards (both stored comments and ones we're editing at the moment). */
  private final @NonNull ReplaySubject<List<NoteEditorContentCard>> cardPublisher;

  /** The scheduler we use for the attach/remove comments and card refresh calls. */
  private final @NonNull Scheduler cardRefreshScheduler;

  private @Nullable NoteEditorContract.ModelChangeListener listener;

  private boolean isSubscribed;

  private long lastCommentCardId = 0L;

  public InstantCommentEditorModel(@NonNull Context context,
                                   @NonNull Annotation annotation,
                                   @NonNull AnnotationPreferencesManager annotationPreferences,
                                   @NonNull InstantAnnotationProviderImpl annotationProvider) {
    Preconditions.requireArgumentNotNull(context, "context");
    Preconditions.requireArgumentNotNull(annotation, "annotation");
    Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
    Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");

    this.annotation = annotation;
    this.title = context.getString(R.string.pspdf__annotation_type_instantComments);

    // Registers this model as an update listener before any other field is set, so an update
    // delivered straight away could reach the model while its provider and publisher are still
    // null.
    subscribe(annotation);

    this.annotationPreferences = annotationPreferences;
    this.annotationProvider = annotationProvider;
    // A replay size of 1 means a late subscriber gets only the latest card list, not the full
    // history of refreshes.
    cardPublisher = ReplaySubject.createWithSize(1);
    // All fetch, attach and remove calls go through this I/O scheduler, so they can finish in any
    // order and the last one done wins the publisher.
    this.cardRefreshScheduler = Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL);
  }

  private void subscribe(@NonNull Annotation annotation) {
    annotation.getInternal().addOnAnnotationUpdatedListener(this);
    isSubscribed = true;
  }

  @Override
  public @NonNull String getTitle() {
    return title;
  }

  @Override
  public boolean isAnnotationEditingEnabled() {
    return false;
  }

  @Override
  public boolean canDeleteAnnotation() {
    return false;
  }

  @Override
  public boolean canAddNewComments() {
    // Only one draft card may exist at a time; while one is open the editor must not offer
    // another.
    return currentlyEditedCommentDraft == null && canAddComments();
  }

  @Override
  public boolean isAnnotationStyleEditingEnabled() {
    return false;
  }

  @Override
  public boolean allowsShowingCommentThreads() {
    return true;
  }

  @Override
  public boolean isAnnotationContentSharingEnabled() {
    return false;
  }

  @Override
  public boolean isAnnotationStyleColorPickerEnabled() {
    return false;
  }

  @Override
  public boolean isAnnotationStyleIconPickerEnabled() {
    return false;
  }

  @Override
  public boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard itemCard) {
    return false;
  }

  @Override
  public boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard itemCard) {
    if (itemCard instanceof NoteEditorInstantCommentContentCard) {
      return canDeleteComment(((NoteEditorInstantCommentContentCard)itemCard).getComment());
    }

    return false;
  }

  @Override
  public @NonNull String getCurrentAuthorName() {
    String authorName = annotationPreferences.getAnnotationCreator();
    return authorName != null ? authorName : "";
  }

  @Override
  public @NonNull NoteEditorContentCard getEditedAnnotationCardItem() {
    if (currentCommentCards != null) {
      // Returns the cached first card without refreshing. With no stored comments and no draft the
      // list is empty and this throws IndexOutOfBoundsException.
      return currentCommentCards.get(0);
    }

    // Synchronous fetch on the calling thread, used only when nothing has been cached yet.
    currentCommentCards = fetchFreshCommentCards();
    cardPublisher.onNext(currentCommentCards);
    return currentCommentCards.get(0);
  }

  @Override
  public int getNoteAnnotationColor() {
    return annotation.getColor();
  }

  @Override
  public boolean hasImmediateCardItem() {
    // A cached but empty list reports false, which keeps callers off the get(0) path above.
    return currentCommentCards != null && currentCommentCards.size() > 0;
  }

  private @NonNull List<NoteEditorContentCard> fetchFreshCommentCards() {
    List<InstantComment> comments = annotationProvider.getCommentsForAnnotation(annotation);
    return cardsFromComments(comments);
  }

  /**
   * This helper method converts a list of comments to a list of cards we can display in the note/comment editor, taking into account
   * any comment we're currently in the process of adding (at the end of the {@link #currentlyEditedCommentDraft})
   */
  private @NonNull List<NoteEditorContentCard> cardsFromComments(@NonNull List<InstantComment> comments) {
    Preconditions.requireArgumentNotNull(comments, "comments");

    List<NoteEditorContentCard> commentCardItems = new ArrayList<>(comments.size());
    for (InstantComment comment : comments) {
      commentCardItems.add(new NoteEditorInstantCommentContentCard(comment, annotation));
    }

    // The draft always goes last, so every published list shows stored comments first and the card
    // being written at the end.
    if (currentlyEditedCommentDraft != null) {
      commentCardItems.add(currentlyEditedCommentDraft);
    }

    return commentCardItems;
  }

  private @IntRange(from = 1) Long makeNewCardId() {
    // Pre-increment starts ids at 1, matching the declared range; the counter grows per model and
    // is never reset.
    return ++lastCommentCardId;
  }

  private boolean canAddComments() {
    // Adding comments to annotations is never blocked here.
    return true;
  }

  private boolean canDeleteComment(@NonNull InstantComment comment) {
    Preconditions.requireArgumentNotNull(comment, "comment");

    // Deletion is allowed only when the author name matches exactly. An unset creator becomes "",
    // so it matches only comments whose author is also "".
    return comment.getAuthorName().equals(getCurrentAuthorName());
  }

  /**
   * Returns an observable that can be used to monitor for changes to the thread.
   * <p>
   * If no cards have been loaded yet, this schedules a fetch for the current comments.
   */
  @Override
  public @NonNull Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
    if (currentCommentCards == null) {
      // A fetch is started only once; after the first list is cached, subscribers rely on the
      // replayed value and later refreshes.
      refreshCommentsAsync();
    }

    return cardPublisher;
  }

  @Override
  public List<Integer> getStyleBoxPickerColors() {
    return null;
  }

  @Override
  public List<String> getStyleBoxPickerIcons() {
    return null;
  }

  @Override
  public void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard itemCard,
                                          @NonNull AnnotationStateChange newStateDelta) {
    annotationProvider.appendAnnotationState(annotation, newStateDelta);
  }

  @Override
  public void updateAnnotationContents(@NonNull NoteEditorContentCard itemCard, @Nullable String newContents) {
    if (itemCard == currentlyEditedCommentDraft) {
      itemCard.setContentText(newContents);
    }
  }

  @Override
  public void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard itemCard, @NonNull String iconName) {

  }

  @Override
  public void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard itemCard, @ColorInt int newColor) {

  }

  /**
   * This is where most of the logic here happens: appending a new card creation.
   * <p>
   * In the comment view, we append a single editable comment card at the end of the actual comment list.
   * Whenever the edit is completed externally, we notify our model listener that the capabilities have changed.
   * <p>
   * See {@link #saveCurrentEdits()}.
   */
  @Override
  public @NonNull NoteEditorContentCard createNewEmptyReplyAnnotationCardItem() {
    final NoteEditorAddNewInstantCommentCard existingDraft = currentlyEditedCommentDraft;
    final String defaultAnnotationIcon = "Note"; // We reuse the note annotation preview for Instant annotations.
    final String authorName = getCurrentAuthorName();

    // A draft that already has text is swapped for a fresh empty draft, and the old one goes to
    // saveAnnotation, which does nothing here. A draft with empty text falls through and is
    // returned unchanged.
    if (existingDraft != null && !TextUtils.isEmpty(existingDraft.getContentText())) {
      currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard(defaultAnnotationIcon, annotation, authorName, makeNewCardId());
      saveAnnotation(existingDraft);
    } else if (existingDraft == null) {
      currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard(defaultAnnotationIcon, annotation, authorName, makeNewCardId());

      //Update the capabilities since the new online comment might change the ability to add a reply
      if (listener != null) {
        listener.onCapabilitiesChanged(this);
      }

      //Refresh the comments list with the updated annotation card list. This will also include the edited comment card.
      refreshCommentsAsync();
    }

    return currentlyEditedCommentDraft;
  }

  @Override
  public void saveAnnotation(@NonNull NoteEditorContentCard itemCard) {

  }

  @SuppressLint("CheckResult")
  private void publishAsyncValue(@NonNull Callable<List<NoteEditorContentCard>> valueProducer) {
    // The Disposable is dropped on purpose, so the work cannot be cancelled; an error is dropped so
    // the shared publisher stays open for later refreshes.
    Observable.fromCallable(valueProducer)
              .subscribeOn(cardRefreshScheduler)
              .subscribe(cardPublisher::onNext, throwable -> { });
  }

  private void publishAsyncComments(@NonNull Callable<List<InstantComment>> commentThreadProducer) {
    publishAsyncValue(() -> {
      List<InstantComment> comments = commentThreadProducer.call();

      return currentCommentCards = cardsFromComments(comments);
    });
  }

  @Override
  public void saveAnnotations(@NonNull List<NoteEditorContentCard> annotationCards) {
    for (NoteEditorContentCard card : annotationCards) {
      saveAnnotation(card);
    }
  }

  @Override
  public boolean deleteAnnotation(@NonNull NoteEditorContentCard itemCard) {
    if (itemCard instanceof NoteEditorInstantCommentContentCard) {
      final InstantComment commentCardItem = ((NoteEditorInstantCommentContentCard)itemCard).getComment();
      if (canDeleteComment(commentCardItem)) {
        // The provider call returns the updated comment list, which is republished straight away.
        // The method still returns false because the removal finishes asynchronously.
        publishAsyncComments(() -> annotationProvider.removeCommentFromAnnotation(commentCardItem, annotation));
      }
    }

    return false;
  }

  @Override
  public void deleteAnnotationReplies(@NonNull NoteEditorContentCard itemCard) {

  }

  @Override
  public void setLastNoteColor(@ColorInt int newColor) {
    annotationPreferences.setColor(AnnotationTool.NOTE, annotation.getInternal().getVariant(), newColor);
  }

  @Override
  public void setLastNoteIcon(@NonNull String newIconName) {

  }

  @Override
  public @Nullable String getCurrentIconName() {
    return null;
  }

  @Override
  public void onAnnotationCreated(@NonNull Annotation annotation) {
  }

  @Override
  public void onAnnotationUpdated(@NonNull Annotation annotation) {
    // Compared by reference: only this exact annotation object starts a refresh.
    if (annotation == this.annotation) {
      //We just refresh the comment data and repost a list of cards
      refreshCommentsAsync();
    }
  }

  private void refreshCommentsAsync() {
    // The cache is written on the I/O thread, while getEditedAnnotationCardItem reads it on the
    // caller's thread.
    publishAsyncValue(() -> currentCommentCards = fetchFreshCommentCards());
  }

  @Override
  public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
  }

  @Override
  public void onAnnotationRemoved(@NonNull Annotation annotation) {
    if (annotation == this.annotation) {
      //Invalidate the listeners since we're stopping here
      currentlyEditedCommentDraft = null;

      unsubscribeAnnotation();

      if (listener != null) {
        listener.onExternalInvalidation(this);
      }
    }
  }

  @Override
  public void unsubscribeAnnotation() {
    // Guards against a second removeOnAnnotationUpdatedListener call and a second onComplete on
    // the publisher.
    if (!isSubscribed) {
      return;
    }
    isSubscribed = false;

    annotation.getInternal().removeOnAnnotationUpdatedListener(this);

    // Completing the subject ends the stream for every subscriber; publishing after this point has
    // no effect.
    cardPublisher.onComplete();
  }

  @Override
  public void saveCurrentEdits() {
    //It's really simple in this case: if we're not editing anything, we don't do anything
    //otherwise we send a commit change comment to our annotation provider and we refresh the comments
    final NoteEditorAddNewInstantCommentCard draft = currentlyEditedCommentDraft;
    if (draft == null) {
      return;
    }

    // The draft is cleared before the asynchronous attach so the returned list does not show it
    // twice and "add" is offered again.
    currentlyEditedCommentDraft = null;
    if (listener != null) {
      listener.onCapabilitiesChanged(this);
    }

    // The text is read from the captured draft, and the author name is looked up when the task
    // runs, not when save was called.
    publishAsyncComments(() -> annotationProvider.attachNewCommentWithTextToAnnotation(draft.getContentText(), getCurrentAuthorName(), annotation));

  }

  @Override
  public void setModelChangeListener(@Nullable NoteEditorContract.ModelChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void discardCurrentEdits() {
    //We just discard our current edits, update the capabilities and refresh the comment list
    currentlyEditedCommentDraft = null;
    if (listener != null) {
      listener.onCapabilitiesChanged(this);
    }

    refreshCommentsAsync();
  }
}
