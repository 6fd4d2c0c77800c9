/*
 * Backs the note editor for one annotation: it builds the content cards shown for that annotation
 * and its replies, answers permission questions by combining the PDF configuration, license
 * features and the annotation's lock state, and writes edits back to annotations. Every edit first
 * goes through updateCurrentlyEditedAnnotation, which keeps one AnnotationPropertyEditRecorder
 * running for the annotation being changed and stops it when edits move to another annotation, so
 * recorded changes reach onEditRecordedListener per annotation. saveAnnotations copies card state
 * into the annotations, stops the last recorder and syncs dirty changes through the annotation
 * provider. Picker colors and icons come from the configuration registered for the note tool and
 * the given tool variant.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Edit state is held in the pair lastEditedAnnotation and currentRecorder; every method that
 * changes an annotation must pass through updateCurrentlyEditedAnnotation before the change, so
 * that pair stays in step.
 */
public class NoteEditorModel implements NoteEditorContract.Model {

    @NonNull
    private final Annotation editedAnnotation;

    @NonNull
    private final PdfConfiguration pdfConfiguration;

    @NonNull
    private final AnnotationPreferencesManager annotationPreferences;

    @NonNull
    private final AnnotationProviderImpl annotationProvider;

    @NonNull
    private final OnEditRecordedListener onEditRecordedListener;

    @Nullable
    private final AnnotationColorConfiguration annotationDefaultsColorProvider;

    @Nullable
    private final AnnotationNoteIconConfiguration annotationDefaultsNoteIconProvider;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    /**
     * 'Note' string used for note titles when the annotation has no subject.
     */
    @NonNull
    private final String fallbackTitle;

    /**
     * Available note colors to choose from.
     */
    @NonNull
    @ColorInt
    private final List<Integer> noteColors;

    /**
     * The default note color.
     */
    @ColorInt
    private final int defaultNoteColor;

    /**
     * Available note icons to pick from.
     */
    @NonNull
    private final List<String> noteIcons;

    /**
     * This contains the draft edits for the annotation that is being edited.
     */
    @Nullable
    private NoteEditorAnnotationContentCard editedAnnotationCardItem;

    /**
     * The previously edited annotation. This prevents us from recording/storing the changes of a single annotation repeatedly.
     */
    @Nullable
    private Annotation lastEditedAnnotation;

    /**
     * Recorder for lastEditedAnnotation; it is created and started when edits switch to a non-null
     * annotation, and set back to null when edits switch again or saveAnnotations finishes.
     */
    @Nullable
    private AnnotationPropertyEditRecorder currentRecorder;

    public NoteEditorModel(
        @NonNull Context context,
        @NonNull Annotation editedAnnotation,
        @NonNull AnnotationToolVariant toolVariant,
        @NonNull PdfConfiguration pdfConfiguration,
        @NonNull AnnotationPreferencesManager annotationPreferences,
        @NonNull AnnotationProviderImpl annotationProvider,
        @NonNull OnEditRecordedListener onEditRecordedListener,
        @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        // Checking the arguments for nullity.
        Preconditions.requireArgumentNotNull(context, "context");
        // Only these five arguments are checked; toolVariant and onEditRecordedListener are stored
        // as given.
        Preconditions.requireArgumentNotNull(editedAnnotation, "editedAnnotation");
        Preconditions.requireArgumentNotNull(pdfConfiguration, "pdfConfiguration");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");
        Preconditions.requireArgumentNotNull(annotationConfiguration, "annotationConfiguration");

        // Storing the annotation before filling the card items.
        this.editedAnnotation = editedAnnotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.onEditRecordedListener = onEditRecordedListener;
        this.toolVariant = toolVariant;

        // Fallback note title.
        fallbackTitle = context.getString(R.string.pspdf__annotation_type_note);

        // Either lookup can yield null when no configuration is registered for the note tool and
        // this variant; the picker checks and lists below then fall back to disabled or empty.
        annotationDefaultsColorProvider = annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationColorConfiguration.class);
        annotationDefaultsNoteIconProvider = annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationNoteIconConfiguration.class);

        // Prepare the notes colors.
        noteColors = new ArrayList<>();
        // With a color configuration, the picker colors and the default color both come from it;
        // otherwise noteColors stays empty and only the default color is resolved from the
        // presentation settings.
        if (annotationDefaultsColorProvider != null) {
            noteColors.addAll(annotationDefaultsColorProvider.getAvailableColors());
            defaultNoteColor = annotationDefaultsColorProvider.getDefaultColor();
        } else {
            defaultNoteColor = PresentationUtils.getDefaultAnnotationColorSetting(context, AnnotationTool.NOTE, toolVariant);
        }

        // Prepare the notes icons.
        noteIcons = new ArrayList<>();
        // Without an icon configuration the icon list stays empty, and
        // isAnnotationStyleIconPickerEnabled returns false.
        if (annotationDefaultsNoteIconProvider != null) {
            noteIcons.addAll(annotationDefaultsNoteIconProvider.getAvailableIconNames());
        }
    }

    @Override
    public @NonNull String getTitle() {
        String title = editedAnnotation.getSubject();
        // TextUtils.isEmpty treats both null and "" as missing, so either case shows the localized
        // fallback title.
        return TextUtils.isEmpty(title) ? fallbackTitle : title;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        // Both checks must pass: the feature check on configuration and license, and the
        // per-annotation editability check.
        return Modules.getFeatures().canEditAnnotation(pdfConfiguration, editedAnnotation)
            && PresentationUtils.isAnnotationEditable(editedAnnotation);
    }

    @Override
    public boolean canDeleteAnnotation() {
        // Free text annotations and locked annotations are never deletable here, even when they
        // can otherwise be edited.
        return isAnnotationEditingEnabled() && editedAnnotation.getType() != AnnotationType.FREETEXT && !editedAnnotation.isLocked();
    }

    @Override
    public boolean canAddNewComments() {
        return areRepliesReadWrite();
    }

    private boolean areRepliesReadWrite() {
        // Shared by canAddNewComments, allowsSettingStatusForItemOfCard and
        // allowsDeletingItemOfCard, so all reply actions need replies enabled in the
        // configuration, unlocked contents, the replies license and general edit rights.
        return pdfConfiguration.getAnnotationReplyFeatures() == AnnotationReplyFeatures.ENABLED && !editedAnnotation.hasLockedContents()
            && allowsShowingCommentThreads() && isAnnotationEditingEnabled();
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        // Style editing applies only to NOTE annotations and needs at least one of the two pickers
        // to be available.
        boolean isEnabled = isAnnotationEditingEnabled() && editedAnnotation.getType() == AnnotationType.NOTE
            && !editedAnnotation.hasLockedContents() && (isAnnotationStyleColorPickerEnabled() || isAnnotationStyleIconPickerEnabled());
        return isEnabled;
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return Modules.getFeatures().hasAnnotationRepliesLicenseAndIsEnabled(pdfConfiguration);
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return pdfConfiguration.getEnabledShareFeatures().contains(ShareFeatures.NOTE_EDITOR_CONTENT_SHARING);
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        // The color picker is enabled only if a color configuration exists and lists COLOR among
        // its supported properties.
        return annotationDefaultsColorProvider != null && annotationDefaultsColorProvider.getSupportedProperties().contains(AnnotationProperty.COLOR);
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        return annotationDefaultsNoteIconProvider != null
            && annotationDefaultsNoteIconProvider.getSupportedProperties().contains(AnnotationProperty.NOTE_ICON);
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard card) {
        return areRepliesReadWrite();
    }

    @Override
    public boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard card) {
        // A measurement annotation's own card can never be deleted; the check compares by
        // reference, so reply cards of a measurement still follow the reply rules.
        if (editedAnnotation.isMeasurement() && editedAnnotation == card.getAnnotation()) {
            return false;
        }
        return areRepliesReadWrite();
    }

    @Override
    public @NonNull String getCurrentAuthorName() {
        String authorName = annotationPreferences.getAnnotationCreator();
        // A missing creator name becomes an empty string, which is also what new replies get as
        // their creator.
        if (authorName == null) {
            authorName = "";
        }
        return authorName;
    }

    @Override
    public @NonNull NoteEditorContentCard getEditedAnnotationCardItem() {
        // Created lazily once and cached, so the thread list, getCurrentIconName and the edit
        // methods all work on the same card instance.
        if (editedAnnotationCardItem == null) {
            editedAnnotationCardItem = createCardItemForAnnotation(editedAnnotation);
        }
        return editedAnnotationCardItem;
    }

    @Override
    public @ColorInt int getNoteAnnotationColor() {
        int annotationColor = PresentationUtils.getAnnotationColor(editedAnnotation);
        // A color of 0 is treated as no color, so such an annotation reports the configured
        // default note color instead.
        if (annotationColor == 0) {
            return defaultNoteColor;
        }
        return annotationColor;
    }

    @Override
    public boolean hasImmediateCardItem() {
        return true;
    }

    @Override
    public void setLastNoteColor(@ColorInt int color) {
        annotationPreferences.setColor(AnnotationTool.NOTE, toolVariant, color);
    }

    @Override
    public void setLastNoteIcon(@NonNull String icon) {
        annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant, icon);
    }

    @Override
    public @Nullable String getCurrentIconName() {
        return getEditedAnnotationCardItem().getIconName();
    }

    @Override
    public void unsubscribeAnnotation() {}

    @Override
    public void saveCurrentEdits() {}

    @Override
    public void discardCurrentEdits() {}

    @Override
    public void setModelChangeListener(@Nullable NoteEditorContract.ModelChangeListener listener) {}

    @NonNull
    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Without comment threads the stream emits one list holding only the edited annotation's
        // card and never reads replies.
        if (!allowsShowingCommentThreads()) {
            return Observable.just(Collections.singletonList(getEditedAnnotationCardItem()));
        }

        // Each emission builds a list with the cached main card first, followed by a newly created
        // card for every flattened reply; for 3 replies the list has 4 cards, matching the initial
        // capacity of size plus one.
        return annotationProvider.getFlattenedAnnotationRepliesAsync(editedAnnotation).map(annotations -> {
            // Creating card items for each annotation.
            List<NoteEditorContentCard> replyCardItems = new ArrayList<>(annotations.size() + 1);
            replyCardItems.add(getEditedAnnotationCardItem());
            for (Annotation annotation : annotations) {
                replyCardItems.add(createCardItemForAnnotation(annotation));
            }
            return replyCardItems;
        }).toObservable();
    }

    @NonNull
    @Override
    public @ColorInt List<Integer> getStyleBoxPickerColors() {
        return noteColors;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return noteIcons;
    }

    @Override
    public void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard noteEditorCardItem,
        @NonNull AnnotationStateChange annotationStateChange) {
        Annotation annotation = noteEditorCardItem.getAnnotation();

        // Switching the recorder before the change means the state change happens while this
        // annotation's recorder is running.
        updateCurrentlyEditedAnnotation(annotation);
        annotationProvider.appendAnnotationState(annotation, annotationStateChange);

        // Update summary.
        noteEditorCardItem.setAnnotationReviewSummary(annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator()));
    }

    @Override
    public void updateAnnotationContents(@NonNull NoteEditorContentCard noteEditorCardItem, @Nullable String contents) {
        Annotation annotation = noteEditorCardItem.getAnnotation();
        // Only this update method checks for a missing annotation; the other update methods call
        // into the annotation directly.
        if (annotation == null) {
            // Cards without an annotation have nothing to update.
            return;
        }

        // The annotation and its card are both updated, so a later saveAnnotations sees matching
        // contents for this card.
        updateCurrentlyEditedAnnotation(annotation);
        annotation.setContents(contents);
        noteEditorCardItem.setContentText(contents);
    }

    @Override
    public void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard noteEditorCardItem, @NonNull String iconName) {
        Annotation annotation = noteEditorCardItem.getAnnotation();

        updateCurrentlyEditedAnnotation(annotation);

        // Only note annotations carry an icon, but the card takes the icon name in every case.
        if (annotation instanceof NoteAnnotation) {
            ((NoteAnnotation) annotation).setIconName(iconName);
        }

        noteEditorCardItem.setIconName(iconName);
    }

    @Override
    public void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard noteEditorCardItem, @ColorInt int color) {
        Annotation annotation = noteEditorCardItem.getAnnotation();

        updateCurrentlyEditedAnnotation(annotation);

        annotation.setColor(color);
        noteEditorCardItem.setColor(color);
    }

    @NonNull
    @Override
    public NoteEditorAnnotationContentCard createNewEmptyReplyAnnotationCardItem() {
        // The reply reuses the parent's page index and bounding box and starts with empty
        // contents.
        Annotation annotation = new NoteAnnotation(editedAnnotation.getPageIndex(), editedAnnotation.getBoundingBox(), "", null);
        annotation.setInReplyTo(editedAnnotation);
        annotation.setCreator(getCurrentAuthorName());
        annotation.setCreatedDate(Calendar.getInstance().getTime());

        // Making sure the reply annotation is hidden.
        EnumSet<AnnotationFlags> flags = annotation.getFlags();
        // Flags are read, extended and written back as a whole set.
        flags.add(AnnotationFlags.HIDDEN);
        annotation.setFlags(flags);

        // Adding annotation variant. This is an annotation tool specific variant.
        annotation.getInternal().setVariant(toolVariant);
        // The reply is added to the page before recording starts for it, so the addition itself is
        // not part of the recorded property edits.
        annotationProvider.addAnnotationToPage(annotation);

        updateCurrentlyEditedAnnotation(annotation);
        return createCardItemForAnnotation(annotation);
    }

    private void updateCurrentlyEditedAnnotation(@Nullable Annotation annotation) {
        // Reference comparison: repeated edits to the same annotation keep the current recorder
        // running instead of restarting it.
        if (lastEditedAnnotation == annotation) {
            // No editing of different annotations from a previous one, so no need to update anything.
            return;
        }

        // Before the previous recorder stops, the tool variant is written to the previous
        // annotation so that change is still captured by its recorder.
        if (currentRecorder != null && lastEditedAnnotation != null) {
            // We will not be recording changes to the annotation since we are changing the annotation.
            lastEditedAnnotation.getInternal().setVariant(toolVariant);
            currentRecorder.stopRecording();
            currentRecorder = null;
        }

        lastEditedAnnotation = annotation;
        // Passing null only stops the previous recorder; lastEditedAnnotation becomes null and no
        // new recorder is started.
        if (annotation != null) {
            currentRecorder = AnnotationPropertyEditRecorder.forAnnotation(annotation, onEditRecordedListener);
            currentRecorder.startRecording();
        }
    }

    @Override
    public void saveAnnotation(@NonNull NoteEditorContentCard noteEditorAnnotationContentCard) {
        // A single card is saved through the list path, so it also stops the recorder and syncs
        // changes.
        saveAnnotations(Collections.singletonList(noteEditorAnnotationContentCard));
    }

    @Override
    public void saveAnnotations(@NonNull List<NoteEditorContentCard> noteEditorContentCards) {

        // Nothing can be done here if the Annotation Editing license is not available.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            return;
        }

        // Each card switches the recorder to its annotation first, so only the last annotation's
        // recorder is still running when the loop ends.
        for (NoteEditorContentCard contentCard : noteEditorContentCards) {
            // Fail if the contentCard is null.
            Preconditions.requireArgumentNotNull(contentCard, "contentCard");
            Annotation annotation = contentCard.getAnnotation();

            if (annotation == null) {
                // Cards without an annotation have nothing to save.
                continue;
            }

            updateCurrentlyEditedAnnotation(annotation);

            String content = contentCard.getContentText();
            // A null card text always sets the contents to null; a non-null text is set only when
            // it differs, so "Hi" over existing "Hi" makes no change.
            if (content == null || !content.equals(annotation.getContents())) {
                annotation.setContents(contentCard.getContentText());
            }

            // Setting the annotation tool variant. This is an annotation tool specific variant.
            annotation.getInternal().setVariant(toolVariant);

            // The color is written only when it differs, so unchanged cards do not dirty the
            // annotation.
            if (annotation.getColor() != contentCard.getColor()) {
                // Setting the color will also dirty the annotation.
                annotation.setColor(contentCard.getColor());
            }

            if (annotation instanceof NoteAnnotation) {
                String iconName = ((NoteAnnotation) annotation).getIconName();
                // The annotation's own icon name is the receiver of equals, and the card's name is
                // written only when the two differ.
                if (!iconName.equals(contentCard.getIconName())) {
                    // Setting the icon name will dirty the annotation.
                    ((NoteAnnotation) annotation).setIconName(contentCard.getIconName());
                }
            }
        }

        // Stopping here closes the recording for the last annotation processed; the state is
        // cleared so the next edit starts a fresh recorder.
        if (currentRecorder != null) {
            currentRecorder.stopRecording();
            currentRecorder = null;
            lastEditedAnnotation = null;
        }

        // Save the annotation.
        annotationProvider.syncDirtyChangesToCore();

    }

    @Override
    public boolean deleteAnnotation(@NonNull NoteEditorContentCard noteEditorCardItem) {
        // Returns true whenever the card has an annotation, whether it was removed or only
        // cleared.
        Annotation annotation = noteEditorCardItem.getAnnotation();
        if (annotation == null) {
            // Cards without an annotation cannot be deleted.
            return false;
        }

        // Annotations that are not notes are kept; only their contents are cleared.
        if (annotation.getType() != AnnotationType.NOTE) {
            // The annotation stays on the page; the card's annotation just loses its text.
            annotation.setContents(null);
        } else {
            // For note annotations remove the entire annotation from the annotation provider.
            annotationProvider.removeAnnotationFromPage(annotation);
            // Stops the recorder of whatever annotation was last edited, since the removed note
            // may have been it.
            updateCurrentlyEditedAnnotation(null);
        }

        return true;
    }

    @Override
    public void deleteAnnotationReplies(@NonNull NoteEditorContentCard annotationContentCard) {
        Annotation annotation = annotationContentCard.getAnnotation();
        if (annotation == null) {
            // Cards without an annotation have no replies.
            return;
        }

        // Subscribed without a scheduler, so the replies are read and removed synchronously on the
        // calling thread.
        Single.fromCallable(() -> annotationProvider.getFlattenedAnnotationReplies(annotation, true))
            .subscribe(annotations -> {
                for (Annotation reply : annotations) {
                    annotationProvider.removeAnnotationFromPage(reply);
                }
            });

    }

    /**
     * The review summary is computed for the current creator name taken from the annotation
     * preferences.
     */
    private @Nullable AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation) {
        return annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
    }

    /**
     * Creates a new {@link NoteEditorContentCard} item for the supplied annotation.
     *
     * @param annotation The annotation to create the card item for.
     * @return The card item for the annotation.
     */
    private @NonNull NoteEditorAnnotationContentCard createCardItemForAnnotation(@NonNull Annotation annotation) {
        // Cards get a review summary only when comment threads are allowed; their edit flag is
        // false for free text annotations and for annotations with locked contents.
        return new NoteEditorAnnotationContentCard(
            annotation,
            allowsShowingCommentThreads() ? getReviewSummary(annotation) : null,
            isAnnotationEditingEnabled() && annotation.getType() != AnnotationType.FREETEXT && !annotation.hasLockedContents());
    }
}
