/*
 * Holds the viewer settings as an immutable AutoValue class: abstract getters declare each
 * property, and the generated AutoValue_PdfConfiguration subclass stores them. Values enter only
 * through Builder, which starts every field at a default, lets setters chain, and in build()
 * passes all fields to the generated constructor in declaration order. The second Builder
 * constructor reads each getter back into the matching field, so a configuration can be copied and
 * changed. Adding a property therefore needs four matching changes: an abstract getter, a builder
 * field with its default, a line in the copying constructor, and an argument in build() at the
 * same position.
 */
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.google.auto.value.AutoValue;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.annotations.CopyPasteFeatures;
import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.configuration.signatures.SignatureColorOptions;
import com.pspdfkit.configuration.signatures.SignatureCreationMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.signatures.SignatureAppearance;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Settings of the document viewer: page layout, scrolling, zoom, rendering, and which editing
 * features are enabled. Immutable; created through {@link Builder}.
 */
@AutoValue
public abstract class PdfConfiguration implements Parcelable {

    /** Marks the viewer's own loading indicator, as opposed to a custom drawable or none (null). */
    @DrawableRes public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = 0;

    /**
     * The starting value of the builder's backgroundColor, packed as an ARGB color int.
     */
    @ColorInt static final int DEFAULT_BACKGROUND_COLOR = 0xFFEFEFEF;
    /**
     * 20 * 1024 * 1024 = 20,971,520, which is the starting value of the builder's memoryCacheSize.
     */
    static final int DEFAULT_MEMORY_CACHE_SIZE = 20 * 1024 * 1024;
    /**
     * The builder starts its resizeGuideSnapAllowance at this value, 5.
     */
    static final float DEFAULT_RESIZE_GUIDE_SNAP_ALLOWANCE = 5f;
    /**
     * The builder starts its pagePadding at this value, 16.
     */
    static final int DEFAULT_PAGE_PADDING = 16;
    /**
     * The edge-tap margin starts at 0, and edge-tap scrolling itself starts switched off in the
     * builder.
     */
    static final int DEFAULT_SCROLL_ON_EDGE_TAP_MARGIN = 0;
    /**
     * Each abstract getter below becomes one stored property of the generated class, and its
     * position in this list fixes the position of its argument in build().
     */
    @NonNull public abstract PageScrollDirection getScrollDirection();
    @NonNull public abstract PageScrollMode getScrollMode();
    @NonNull public abstract PageFitMode getFitMode();
    @NonNull public abstract PageLayoutMode getLayoutMode();
    @NonNull public abstract ThemeMode getThemeMode();
    public abstract boolean isFirstPageAlwaysSingle();
    public abstract boolean showGapBetweenPages();
    public abstract boolean isScrollbarsEnabled();
    @ColorInt public abstract int getBackgroundColor();
    /**
     * The value is boxed so that it can hold null, and the builder starts it at the boxed
     * DEFAULT_LOADING_PROGRESS_DRAWABLE rather than at null.
     */
    @DrawableRes @Nullable public abstract Integer getLoadingProgressDrawable();
    public abstract int getMemoryCacheSize();
    public abstract boolean isInvertColors();
    public abstract boolean isToGrayscale();
    /**
     * The builder starts the zoom at 1 and allows up to 15 by default.
     */
    public abstract float getStartZoomScale();
    public abstract float getMaxZoomScale();
    public abstract boolean shouldZoomOutBounce();
    public abstract boolean isTextSelectionEnabled();
    public abstract boolean isFormEditingEnabled();
    public abstract boolean isAutoSelectNextFormElementEnabled();
    public abstract boolean isFormElementDateAndTimePickerEnabled();
    public abstract boolean isAnnotationEditingEnabled();
    public abstract boolean isAnnotationRotationEnabled();
    public abstract boolean isContentEditingEnabled();
    public abstract boolean isMeasurementsEnabled();
    public abstract boolean isAnnotationLimitedToPageBounds();
    /**
     * The builder starts this as an empty list.
     */
    @NonNull public abstract List<AnnotationType> getEditableAnnotationTypes();
    /**
     * Unlike most of its neighbours, this getter carries no nullness annotation; the builder
     * starts it as an empty list.
     */
    public abstract List<AnnotationTool> getEnabledAnnotationTools();
    public abstract boolean getSelectedAnnotationResizeEnabled();
    public abstract boolean getSelectedAnnotationResizeGuidesEnabled();
    public abstract boolean getSelectedAnnotationFontScalingOnResizeEnabled();
    public abstract float getResizeGuideSnapAllowance();
    @Size(min = 2, multiple = 2) public abstract List<Float> getGuideLineIntervals();
    public abstract boolean isAnnotationInspectorEnabled();
    /**
     * The type is ArrayList rather than List, which is why the builder's setter copies any List it
     * receives into a new ArrayList.
     */
    @NonNull public abstract ArrayList<AnnotationType> getExcludedAnnotationTypes();
    public abstract boolean isAutosaveEnabled();
    public abstract int getPagePadding();
    public abstract boolean isVideoPlaybackEnabled();
    public abstract boolean isPlayingMultipleMediaInstancesEnabled();
    public abstract boolean isLastViewedPageRestorationEnabled();
    public abstract boolean isAutomaticLinkGenerationEnabled();
    public abstract boolean isCopyPasteEnabled();
    /**
     * Separate from the isCopyPasteEnabled switch above; the builder starts this set with every
     * CopyPasteFeatures constant.
     */
    public abstract EnumSet<CopyPasteFeatures> getEnabledCopyPasteFeatures();
    public abstract boolean isUndoEnabled();
    public abstract boolean isRedoEnabled();
    @NonNull public abstract AnnotationReplyFeatures getAnnotationReplyFeatures();
    /**
     * Null by default in the builder, and fixedLowResRenderPixelCount accepts null to return to
     * that state.
     */
    @Nullable public abstract Integer getFixedLowResRenderPixelCount();
    public abstract boolean isMultithreadedRenderingEnabled();
    @NonNull public abstract SignaturePickerOrientation getSignaturePickerOrientation();
    @NonNull public abstract SignatureSavingStrategy getSignatureSavingStrategy();
    @Nullable public abstract String getDefaultSigner();
    @NonNull public abstract SignatureColorOptions getSignatureColorOptions();
    @Size(min = 1, max = 3) @NonNull public abstract List<SignatureCreationMode> getSignatureCreationModes();
    @NonNull public abstract SignatureCertificateSelectionMode getSignatureCertificateSelectionMode();
    @Nullable public abstract SignatureAppearance getSignatureAppearance();
    public abstract boolean isNoteAnnotationNoZoomHandlingEnabled();
    public abstract boolean isJavaScriptEnabled();
    public abstract boolean isTextSelectionPopupToolbarEnabled();
    /**
     * Like the copy-paste set, the builder starts this with every ShareFeatures constant.
     */
    @NonNull public abstract EnumSet<ShareFeatures> getEnabledShareFeatures();
    public abstract boolean allowMultipleBookmarksPerPage();
    public abstract boolean scrollOnEdgeTapEnabled();
    public abstract boolean animateScrollOnEdgeTaps();
    /**
     * Read together with scrollOnEdgeTapEnabled, which the builder starts as false, so this margin
     * of 0 has no effect until that flag is turned on.
     */
    public abstract int scrollOnEdgeTapMargin();
    public abstract boolean isMagnifierEnabled();
    public abstract boolean showSignHereOverlay();
    public abstract boolean showNoteEditorForNewNoteAnnotations();

    /**
     * {@link PdfConfiguration} builder. Starts from the defaults, or from a copy of a configuration.
     */
    public static class Builder {
        /**
         * Field initializers hold the defaults that a plain new Builder() produces; the copying
         * constructor overwrites them from a source configuration.
         */
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
        private ThemeMode themeMode = ThemeMode.DEFAULT;
        private boolean firstPageAlwaysSingle = true;
        private boolean showGapBetweenPages = true;
        private boolean scrollbarsEnabled = true;
        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        /**
         * Starts at the boxed 0 constant rather than null, so the default differs from passing
         * null to loadingProgressDrawable.
         */
        private Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;
        private int memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;
        private boolean invertColors = false;
        private boolean grayScale = false;
        private float startZoomScale = 1f;
        private float maxZoomScale = 15f;
        private boolean zoomOutBounce = true;
        private boolean textSelectionEnabled = true;
        private boolean formEditingEnabled = true;
        private boolean autoSelectNextFormElementEnabled = false;
        private boolean formElementDateAndTimePickerEnabled = true;
        private boolean annotationEditingEnabled = true;
        private boolean annotationRotationEnabled = true;
        private boolean contentEditingEnabled = true;
        private boolean measurementsEnabled = true;
        private boolean annotationLimitedToPageBounds = true;
        /**
         * Each Builder creates its own default lists here, so two new builders never share a list
         * object.
         */
        private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();
        private List<AnnotationTool> enabledAnnotationTools = new ArrayList<>();
        private boolean selectedAnnotationResizeEnabled = true;
        private boolean selectedAnnotationResizeGuidesEnabled = true;
        private boolean selectedAnnotationFontScalingOnResizeEnabled = true;
        private float resizeGuideSnapAllowance = DEFAULT_RESIZE_GUIDE_SNAP_ALLOWANCE;
        /**
         * Arrays.asList is wrapped in a new ArrayList, so this default list can grow or shrink;
         * its two values satisfy the min-2, multiple-of-2 rule.
         */
        private List<Float> guideLineIntervals = new ArrayList<>(Arrays.asList(10f, 10f));
        private boolean annotationInspectorEnabled = true;
        private ArrayList<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        private boolean autosaveEnabled = true;
        private int pagePadding = DEFAULT_PAGE_PADDING;
        private boolean videoPlaybackEnabled = true;
        /**
         * The field name differs from its getter, isPlayingMultipleMediaInstancesEnabled, and from
         * its setter, playingMultipleMediaInstancesEnabled; all three refer to the same property.
         */
        private boolean multipleMediaInstancesPlaybackEnabled = false;
        private boolean lastViewedPageRestorationEnabled = true;
        private boolean automaticLinkGenerationEnabled = true;
        private boolean copyPasteEnabled = true;
        /**
         * EnumSet.allOf yields a new set holding each constant, so each builder starts with its
         * own full set.
         */
        private EnumSet<CopyPasteFeatures> enabledCopyPasteFeatures = EnumSet.allOf(CopyPasteFeatures.class);
        private boolean undoEnabled = true;
        private boolean redoEnabled = true;
        private AnnotationReplyFeatures annotationReplyFeatures = AnnotationReplyFeatures.ENABLED;
        /**
         * Boxed so that null can stand for "no fixed pixel count".
         */
        private Integer fixedLowResRenderPixelCount = null;
        private boolean multithreadedRenderingEnabled = true;
        private SignaturePickerOrientation signaturePickerOrientation = SignaturePickerOrientation.AUTOMATIC;
        private SignatureSavingStrategy signatureSavingStrategy = SignatureSavingStrategy.SAVE_IF_SELECTED;
        private String defaultSigner = null;
        /**
         * The three default signature colors, given as Android color ints: black, blue and red.
         */
        private SignatureColorOptions signatureColorOptions = SignatureColorOptions.fromColorInt(Color.BLACK, Color.BLUE, Color.RED);
        private List<SignatureCreationMode> signatureCreationModes = new ArrayList<>(Arrays.asList(SignatureCreationMode.DRAW, SignatureCreationMode.IMAGE, SignatureCreationMode.TYPE));
        private SignatureCertificateSelectionMode signatureCertificateSelectionMode = SignatureCertificateSelectionMode.IF_AVAILABLE;
        private SignatureAppearance signatureAppearance = null;
        private boolean noteAnnotationNoZoomHandlingEnabled = false;
        private boolean javaScriptEnabled = true;
        private boolean textSelectionPopupToolbarEnabled = true;
        private EnumSet<ShareFeatures> enabledShareFeatures = EnumSet.allOf(ShareFeatures.class);
        private boolean allowMultipleBookmarksPerPage = false;
        private boolean scrollOnEdgeTapEnabled = false;
        private boolean animateScrollOnEdgeTaps = true;
        private int scrollOnEdgeTapMargin = DEFAULT_SCROLL_ON_EDGE_TAP_MARGIN;
        private boolean magnifierEnabled = true;
        private boolean showSignHereOverlay = true;
        private boolean showNoteEditorForNewNoteAnnotations = true;

        /**
         * Leaves every field at its initializer default.
         */
        public Builder() {
        }

        /** Starts from the values of {@code configuration}. */
        public Builder(@NonNull PdfConfiguration configuration) {
            // Assignments follow the getter order; collections are taken as returned by the
            // getters and not copied here.
            this.scrollDirection = configuration.getScrollDirection();
            this.scrollMode = configuration.getScrollMode();
            this.fitMode = configuration.getFitMode();
            this.layoutMode = configuration.getLayoutMode();
            this.themeMode = configuration.getThemeMode();
            this.firstPageAlwaysSingle = configuration.isFirstPageAlwaysSingle();
            this.showGapBetweenPages = configuration.showGapBetweenPages();
            this.scrollbarsEnabled = configuration.isScrollbarsEnabled();
            this.backgroundColor = configuration.getBackgroundColor();
            this.loadingProgressDrawable = configuration.getLoadingProgressDrawable();
            this.memoryCacheSize = configuration.getMemoryCacheSize();
            this.invertColors = configuration.isInvertColors();
            this.grayScale = configuration.isToGrayscale();
            this.startZoomScale = configuration.getStartZoomScale();
            this.maxZoomScale = configuration.getMaxZoomScale();
            this.zoomOutBounce = configuration.shouldZoomOutBounce();
            this.textSelectionEnabled = configuration.isTextSelectionEnabled();
            this.formEditingEnabled = configuration.isFormEditingEnabled();
            this.autoSelectNextFormElementEnabled = configuration.isAutoSelectNextFormElementEnabled();
            this.formElementDateAndTimePickerEnabled = configuration.isFormElementDateAndTimePickerEnabled();
            this.annotationEditingEnabled = configuration.isAnnotationEditingEnabled();
            this.annotationRotationEnabled = configuration.isAnnotationRotationEnabled();
            this.contentEditingEnabled = configuration.isContentEditingEnabled();
            this.measurementsEnabled = configuration.isMeasurementsEnabled();
            this.annotationLimitedToPageBounds = configuration.isAnnotationLimitedToPageBounds();
            this.editableAnnotationTypes = configuration.getEditableAnnotationTypes();
            this.enabledAnnotationTools = configuration.getEnabledAnnotationTools();
            this.selectedAnnotationResizeEnabled = configuration.getSelectedAnnotationResizeEnabled();
            this.selectedAnnotationResizeGuidesEnabled = configuration.getSelectedAnnotationResizeGuidesEnabled();
            this.selectedAnnotationFontScalingOnResizeEnabled = configuration.getSelectedAnnotationFontScalingOnResizeEnabled();
            this.resizeGuideSnapAllowance = configuration.getResizeGuideSnapAllowance();
            this.guideLineIntervals = configuration.getGuideLineIntervals();
            this.annotationInspectorEnabled = configuration.isAnnotationInspectorEnabled();
            // Assigned directly, while the excludedAnnotationTypes setter copies the list it
            // receives.
            this.excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();
            this.autosaveEnabled = configuration.isAutosaveEnabled();
            this.pagePadding = configuration.getPagePadding();
            this.videoPlaybackEnabled = configuration.isVideoPlaybackEnabled();
            this.multipleMediaInstancesPlaybackEnabled = configuration.isPlayingMultipleMediaInstancesEnabled();
            this.lastViewedPageRestorationEnabled = configuration.isLastViewedPageRestorationEnabled();
            this.automaticLinkGenerationEnabled = configuration.isAutomaticLinkGenerationEnabled();
            this.copyPasteEnabled = configuration.isCopyPasteEnabled();
            this.enabledCopyPasteFeatures = configuration.getEnabledCopyPasteFeatures();
            this.undoEnabled = configuration.isUndoEnabled();
            this.redoEnabled = configuration.isRedoEnabled();
            this.annotationReplyFeatures = configuration.getAnnotationReplyFeatures();
            this.fixedLowResRenderPixelCount = configuration.getFixedLowResRenderPixelCount();
            this.multithreadedRenderingEnabled = configuration.isMultithreadedRenderingEnabled();
            this.signaturePickerOrientation = configuration.getSignaturePickerOrientation();
            this.signatureSavingStrategy = configuration.getSignatureSavingStrategy();
            this.defaultSigner = configuration.getDefaultSigner();
            this.signatureColorOptions = configuration.getSignatureColorOptions();
            this.signatureCreationModes = configuration.getSignatureCreationModes();
            this.signatureCertificateSelectionMode = configuration.getSignatureCertificateSelectionMode();
            this.signatureAppearance = configuration.getSignatureAppearance();
            this.noteAnnotationNoZoomHandlingEnabled = configuration.isNoteAnnotationNoZoomHandlingEnabled();
            this.javaScriptEnabled = configuration.isJavaScriptEnabled();
            this.textSelectionPopupToolbarEnabled = configuration.isTextSelectionPopupToolbarEnabled();
            this.enabledShareFeatures = configuration.getEnabledShareFeatures();
            this.allowMultipleBookmarksPerPage = configuration.allowMultipleBookmarksPerPage();
            this.scrollOnEdgeTapEnabled = configuration.scrollOnEdgeTapEnabled();
            this.animateScrollOnEdgeTaps = configuration.animateScrollOnEdgeTaps();
            this.scrollOnEdgeTapMargin = configuration.scrollOnEdgeTapMargin();
            this.magnifierEnabled = configuration.isMagnifierEnabled();
            this.showSignHereOverlay = configuration.showSignHereOverlay();
            this.showNoteEditorForNewNoteAnnotations = configuration.showNoteEditorForNewNoteAnnotations();
        }

        /** Turns off the editing of annotations. */
        @NonNull
        public Builder disableAnnotationEditing() {
            // Clears only this flag; editableAnnotationTypes, enabledAnnotationTools and the
            // inspector flag keep their values.
            this.annotationEditingEnabled = false;
            return this;
        }

        /**
         * Each setter stores its argument as given and returns this, so calls chain up to build().
         */
        @NonNull
        public Builder scrollDirection(@NonNull PageScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        @NonNull
        public Builder scrollMode(@NonNull PageScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }

        @NonNull
        public Builder fitMode(@NonNull PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        @NonNull
        public Builder layoutMode(@NonNull PageLayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        @NonNull
        public Builder themeMode(@NonNull ThemeMode themeMode) {
            this.themeMode = themeMode;
            return this;
        }

        /**
         * Starts as false, unlike most editing flags here, which start as true.
         */
        @NonNull
        public Builder autoSelectNextFormElementEnabled(boolean autoSelectNextFormElementEnabled) {
            this.autoSelectNextFormElementEnabled = autoSelectNextFormElementEnabled;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder firstPageAlwaysSingle(boolean firstPageAlwaysSingle) {
            this.firstPageAlwaysSingle = firstPageAlwaysSingle;
            return this;
        }

        /**
         * Replaces DEFAULT_BACKGROUND_COLOR; the value is an ARGB color int.
         */
        @NonNull
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Null is accepted and stored as is, which differs from the boxed 0 default the builder
         * starts with.
         */
        @NonNull
        public Builder loadingProgressDrawable(@DrawableRes @Nullable Integer loadingProgressDrawable) {
            this.loadingProgressDrawable = loadingProgressDrawable;
            return this;
        }

        /**
         * Starts as false in the builder.
         */
        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /**
         * Stores into the field grayScale, which build() passes on as the isToGrayscale property.
         */
        @NonNull
        public Builder toGrayscale(boolean toGrayscale) {
            this.grayScale = toGrayscale;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder formEditingEnabled(boolean formEditingEnabled) {
            this.formEditingEnabled = formEditingEnabled;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder annotationRotationEnabled(boolean annotationRotationEnabled) {
            this.annotationRotationEnabled = annotationRotationEnabled;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder contentEditingEnabled(boolean contentEditingEnabled) {
            this.contentEditingEnabled = contentEditingEnabled;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder measurementsEnabled(boolean measurementsEnabled) {
            this.measurementsEnabled = measurementsEnabled;
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder annotationLimitedToPageBounds(boolean annotationLimitedToPageBounds) {
            this.annotationLimitedToPageBounds = annotationLimitedToPageBounds;
            return this;
        }

        /**
         * Keeps the caller's list object rather than a copy, unlike excludedAnnotationTypes.
         */
        @NonNull
        public Builder editableAnnotationTypes(@NonNull List<AnnotationType> editableAnnotationTypes) {
            this.editableAnnotationTypes = editableAnnotationTypes;
            return this;
        }

        /**
         * Keeps the caller's list object as well; the builder default is an empty list.
         */
        @NonNull
        public Builder enabledAnnotationTools(@NonNull List<AnnotationTool> enabledAnnotationTools) {
            this.enabledAnnotationTools = enabledAnnotationTools;
            return this;
        }

        /**
         * Starts as true in the builder, as does the guides flag below.
         */
        @NonNull
        public Builder selectedAnnotationResizeEnabled(boolean selectedAnnotationResizeEnabled) {
            this.selectedAnnotationResizeEnabled = selectedAnnotationResizeEnabled;
            return this;
        }

        @NonNull
        public Builder selectedAnnotationResizeGuidesEnabled(boolean selectedAnnotationResizeGuidesEnabled) {
            this.selectedAnnotationResizeGuidesEnabled = selectedAnnotationResizeGuidesEnabled;
            return this;
        }

        /**
         * Replaces the default of 5 taken from DEFAULT_RESIZE_GUIDE_SNAP_ALLOWANCE.
         */
        @NonNull
        public Builder resizeGuideSnapAllowance(float resizeGuideSnapAllowance) {
            this.resizeGuideSnapAllowance = resizeGuideSnapAllowance;
            return this;
        }

        @NonNull
        public Builder guideLineIntervals(@Size(min = 2, multiple = 2) @NonNull List<Float> guideLineIntervals) {
            this.guideLineIntervals = guideLineIntervals;
            return this;
        }

        @NonNull
        public Builder excludedAnnotationTypes(@NonNull List<AnnotationType> excludedAnnotationTypes) {
            // A copy is needed because the getter's type is ArrayList while this method accepts
            // any List. It also means that later changes to the caller's list do not reach the
            // builder.
            this.excludedAnnotationTypes = new ArrayList<>(excludedAnnotationTypes);
            return this;
        }

        /**
         * Starts as true in the builder.
         */
        @NonNull
        public Builder videoPlaybackEnabled(boolean videoPlaybackEnabled) {
            this.videoPlaybackEnabled = videoPlaybackEnabled;
            return this;
        }

        /**
         * Stores into multipleMediaInstancesPlaybackEnabled, which starts as false.
         */
        @NonNull
        public Builder playingMultipleMediaInstancesEnabled(boolean playingMultipleMediaInstancesEnabled) {
            this.multipleMediaInstancesPlaybackEnabled = playingMultipleMediaInstancesEnabled;
            return this;
        }

        /**
         * Switches copy and paste as a whole; which features are on is held separately in
         * enabledCopyPasteFeatures.
         */
        @NonNull
        public Builder copyPasteEnabled(boolean copyPasteEnabled) {
            this.copyPasteEnabled = copyPasteEnabled;
            return this;
        }

        /**
         * Undo and redo are separate flags, so one can be off while the other stays on.
         */
        @NonNull
        public Builder undoEnabled(boolean undoEnabled) {
            this.undoEnabled = undoEnabled;
            return this;
        }

        /**
         * Starts as true in the builder, like undo.
         */
        @NonNull
        public Builder redoEnabled(boolean redoEnabled) {
            this.redoEnabled = redoEnabled;
            return this;
        }

        /**
         * Replaces the default, AnnotationReplyFeatures.ENABLED.
         */
        @NonNull
        public Builder annotationReplyFeatures(@NonNull AnnotationReplyFeatures annotationReplyFeatures) {
            this.annotationReplyFeatures = annotationReplyFeatures;
            return this;
        }

        @NonNull
        public Builder fixedLowResRenderPixelCount(@Nullable Integer fixedLowResRenderPixelCount) {
            // Null is accepted here and restores the unset default.
            this.fixedLowResRenderPixelCount = fixedLowResRenderPixelCount;
            return this;
        }

        @NonNull
        public Builder textSelectionPopupToolbarEnabled(boolean textSelectionPopupToolbarEnabled) {
            // Starts as true in the builder.
            this.textSelectionPopupToolbarEnabled = textSelectionPopupToolbarEnabled;
            return this;
        }

        @NonNull
        public Builder enabledShareFeatures(@NonNull EnumSet<ShareFeatures> enabledShareFeatures) {
            // Keeps the caller's set object rather than a copy.
            this.enabledShareFeatures = enabledShareFeatures;
            return this;
        }

        @NonNull
        public Builder showNoteEditorForNewNoteAnnotations(boolean showNoteEditorForNewNoteAnnotations) {
            // Starts as true in the builder.
            this.showNoteEditorForNewNoteAnnotations = showNoteEditorForNewNoteAnnotations;
            return this;
        }

        /**
         * Each call creates a new configuration from the current field values, so one builder can
         * produce several configurations.
         */
        @NonNull
        public PdfConfiguration build() {
            // Arguments must follow the order of the abstract getters, because the generated
            // constructor takes them in that order and many neighbours share a type. Swapping
            // undoEnabled and redoEnabled would still compile, but isUndoEnabled() would then
            // return the redo value.
            return new AutoValue_PdfConfiguration(
                    scrollDirection,
                    scrollMode,
                    fitMode,
                    layoutMode,
                    themeMode,
                    firstPageAlwaysSingle,
                    showGapBetweenPages,
                    scrollbarsEnabled,
                    backgroundColor,
                    loadingProgressDrawable,
                    memoryCacheSize,
                    invertColors,
                    grayScale,
                    startZoomScale,
                    maxZoomScale,
                    zoomOutBounce,
                    textSelectionEnabled,
                    formEditingEnabled,
                    autoSelectNextFormElementEnabled,
                    formElementDateAndTimePickerEnabled,
                    annotationEditingEnabled,
                    annotationRotationEnabled,
                    contentEditingEnabled,
                    measurementsEnabled,
                    annotationLimitedToPageBounds,
                    editableAnnotationTypes,
                    enabledAnnotationTools,
                    selectedAnnotationResizeEnabled,
                    selectedAnnotationResizeGuidesEnabled,
                    selectedAnnotationFontScalingOnResizeEnabled,
                    resizeGuideSnapAllowance,
                    guideLineIntervals,
                    annotationInspectorEnabled,
                    excludedAnnotationTypes,
                    autosaveEnabled,
                    pagePadding,
                    videoPlaybackEnabled,
                    multipleMediaInstancesPlaybackEnabled,
                    lastViewedPageRestorationEnabled,
                    automaticLinkGenerationEnabled,
                    copyPasteEnabled,
                    enabledCopyPasteFeatures,
                    undoEnabled,
                    redoEnabled,
                    annotationReplyFeatures,
                    fixedLowResRenderPixelCount,
                    multithreadedRenderingEnabled,
                    signaturePickerOrientation,
                    signatureSavingStrategy,
                    defaultSigner,
                    signatureColorOptions,
                    signatureCreationModes,
                    signatureCertificateSelectionMode,
                    signatureAppearance,
                    noteAnnotationNoZoomHandlingEnabled,
                    javaScriptEnabled,
                    textSelectionPopupToolbarEnabled,
                    enabledShareFeatures,
                    allowMultipleBookmarksPerPage,
                    scrollOnEdgeTapEnabled,
                    animateScrollOnEdgeTaps,
                    scrollOnEdgeTapMargin,
                    magnifierEnabled,
                    showSignHereOverlay,
                    showNoteEditorForNewNoteAnnotations);
        }
    }
}
