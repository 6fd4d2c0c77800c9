/*
 * Describes every setting of the viewer activity as one immutable value. Its getters are abstract
 * and are implemented through AutoValue_PdfActivityConfiguration. A Builder holds a mutable slot
 * for each value, filled either from its field initializers or from an existing configuration, and
 * build() passes all of them positionally into that class's constructor. Because the class is
 * Parcelable, the same values also pass through writeToParcel and createFromParcel. A new setting
 * therefore has to appear in the getter list, the Builder fields, the copy constructor, build(),
 * the constructor and both parcel methods, all in matching order.
 */
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.auto.value.AutoValue;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;

import java.util.EnumSet;

/**
 * Settings of the viewer activity: its toolbar items, side views and UI behaviour, plus the
 * {@link PdfConfiguration} of the document view. Immutable; created through {@link Builder}.
 */
@AutoValue
public abstract class PdfActivityConfiguration implements Parcelable {

    /** Annotation types shown in the annotation list unless configured otherwise. */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES =
        EnumSet.complementOf(EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP, AnnotationType.WIDGET));

    /**
     * The document view's own settings. A Builder starts with a freshly built PdfConfiguration
     * default and replaces it only through configuration() or the copy constructor.
     */
    @NonNull public abstract PdfConfiguration getConfiguration();

    /**
     * The Builder default is null, which the parcel format encodes with a flag instead of a
     * string.
     */
    @Nullable public abstract String getActivityTitle();

    /**
     * Android layout resource id. The Builder default is 0, a value Android never assigns to a
     * resource.
     */
    @LayoutRes public abstract int getLayout();

    @StyleRes public abstract int getTheme();

    /**
     * Style resource used in dark mode, separate from getTheme. Both default to 0 in the Builder,
     * and setDarkTheme changes only this one.
     */
    @StyleRes public abstract int getDarkTheme();

    public abstract boolean isImmersiveMode();

    public abstract boolean isShowPageNumberOverlay();

    public abstract boolean isSignatureButtonPositionForcedInMainToolbar();

    public abstract boolean isShowPageLabels();

    public abstract boolean isShowDocumentTitleOverlayEnabled();

    public abstract boolean isShowNavigationButtonsEnabled();

    /**
     * The Builder default is THUMBNAIL_BAR_MODE_FLOATING. writeToParcel calls name() on this
     * value, so it has to be non-null.
     */
    @NonNull public abstract ThumbnailBarMode getThumbnailBarMode();

    public abstract boolean isThumbnailGridEnabled();

    public abstract boolean isDocumentEditorEnabled();

    public abstract boolean isSearchEnabled();

    public abstract boolean isSettingsItemEnabled();

    /**
     * The Builder default holds every SettingsMenuItemType constant, because it is created with
     * EnumSet.allOf.
     */
    @NonNull public abstract EnumSet<SettingsMenuItemType> getSettingsMenuItemShown();

    public abstract int getSearchType();

    public abstract boolean isPrintingEnabled();

    @NonNull public abstract UserInterfaceViewMode getUserInterfaceViewMode();

    public abstract boolean hideUserInterfaceWhenCreatingAnnotations();

    public abstract boolean isAnnotationListEnabled();

    public abstract boolean isDefaultToolbarEnabled();

    public abstract boolean isAnnotationListReorderingEnabled();

    /**
     * The Builder default is a copy of DEFAULT_LISTED_ANNOTATION_TYPES, which is every
     * AnnotationType except LINK, POPUP and WIDGET.
     */
    @NonNull public abstract EnumSet<AnnotationType> getListedAnnotationTypes();

    public abstract boolean isOutlineEnabled();

    public abstract boolean isEmbeddedFilesViewEnabled();

    public abstract boolean isBookmarkListEnabled();

    public abstract boolean isBookmarkEditingEnabled();

    public abstract boolean isDocumentInfoViewEnabled();

    /**
     * The Builder defaults are document info view enabled and not separated. Separate setters
     * change the two flags.
     */
    public abstract boolean isDocumentInfoViewSeparated();

    @IntRange(from = 0) public abstract int page();

    @Nullable public abstract SearchConfiguration getSearchConfiguration();

    public abstract boolean isAnnotationNoteHintingEnabled();

    /**
     * The Builder default is TabBarHidingMode.AUTOMATIC. Like the other enum values, it is
     * parcelled by constant name.
     */
    @NonNull public abstract TabBarHidingMode getTabBarHidingMode();

    public abstract boolean isVolumeButtonsNavigationEnabled();

    public abstract boolean isRedactionUiEnabled();

    /**
     * The Builder default is false, the same as for volume-button navigation and the redaction UI.
     */
    public abstract boolean isReaderViewEnabled();

    /**
     * {@link PdfActivityConfiguration} builder. Starts from the defaults, or from a copy of a configuration.
     */
    public static class Builder {
        /**
         * Each field starts with the value a configuration gets when no setter overrides it. These
         * initializers also run for the copy constructor, which then overwrites every field. The
         * PdfConfiguration and SearchConfiguration defaults are built again for each Builder
         * instance, so two builders never hold the same default objects.
         */
        private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
        private String activityTitle = null;
        private int layout = 0;
        private int theme = 0;
        private int darkTheme = 0;
        private boolean immersiveMode = false;
        private boolean showPageNumberOverlay = true;
        private boolean signatureButtonPositionForcedInMainToolbar = false;
        private boolean showPageLabels = true;
        private boolean showDocumentTitleOverlayEnabled = false;
        private boolean showNavigationButtonsEnabled = true;
        private ThumbnailBarMode thumbnailBarMode = ThumbnailBarMode.THUMBNAIL_BAR_MODE_FLOATING;
        private boolean thumbnailGridEnabled = true;
        private boolean documentEditorEnabled = true;
        private boolean searchEnabled = true;
        private boolean settingsItemEnabled = true;
        /**
         * By default the settings menu shows every SettingsMenuItemType constant.
         */
        private EnumSet<SettingsMenuItemType> settingsMenuItemShown = EnumSet.allOf(SettingsMenuItemType.class);
        private int searchType = 0;
        private boolean printingEnabled = true;
        private UserInterfaceViewMode userInterfaceViewMode = UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_AUTOMATIC;
        private boolean hideUserInterfaceWhenCreatingAnnotations = false;
        private boolean annotationListEnabled = true;
        private boolean defaultToolbarEnabled = true;
        private boolean annotationListReorderingEnabled = true;
        /**
         * EnumSet.copyOf gives each Builder a new set holding the default types, instead of the
         * public constant itself.
         */
        private EnumSet<AnnotationType> listedAnnotationTypes = EnumSet.copyOf(DEFAULT_LISTED_ANNOTATION_TYPES);
        private boolean outlineEnabled = true;
        private boolean embeddedFilesViewEnabled = true;
        private boolean bookmarkListEnabled = true;
        private boolean bookmarkEditingEnabled = true;
        private boolean documentInfoViewEnabled = true;
        private boolean documentInfoViewSeparated = false;
        private int page = 0;
        /**
         * Built here instead of left null, so a configuration from a fresh Builder has a non-null
         * search configuration unless one is copied in.
         */
        private SearchConfiguration searchConfiguration = new SearchConfiguration.Builder().build();
        private boolean annotationNoteHintingEnabled = true;
        private TabBarHidingMode tabBarHidingMode = TabBarHidingMode.AUTOMATIC;
        private boolean volumeButtonsNavigationEnabled = false;
        private boolean redactionUiEnabled = false;
        private boolean readerViewEnabled = false;

        /**
         * Yields a builder holding exactly the field initializer defaults above.
         */
        public Builder(@NonNull Context context) {
        }

        /** Starts from the values of {@code configuration}. */
        public Builder(@NonNull PdfActivityConfiguration configuration) {
            // Every field is overwritten from the source's getters, so build() returns a
            // configuration equal to the source until a setter is called. For example, new
            // Builder(config).setSearchEnabled(false).build() differs from config only in
            // isSearchEnabled. Object values such as the EnumSets and nested configurations are
            // assigned as the getters return them, with no copy made here.
            this.configuration = configuration.getConfiguration();
            this.activityTitle = configuration.getActivityTitle();
            this.layout = configuration.getLayout();
            this.theme = configuration.getTheme();
            this.darkTheme = configuration.getDarkTheme();
            this.immersiveMode = configuration.isImmersiveMode();
            this.showPageNumberOverlay = configuration.isShowPageNumberOverlay();
            this.signatureButtonPositionForcedInMainToolbar = configuration.isSignatureButtonPositionForcedInMainToolbar();
            this.showPageLabels = configuration.isShowPageLabels();
            this.showDocumentTitleOverlayEnabled = configuration.isShowDocumentTitleOverlayEnabled();
            this.showNavigationButtonsEnabled = configuration.isShowNavigationButtonsEnabled();
            this.thumbnailBarMode = configuration.getThumbnailBarMode();
            this.thumbnailGridEnabled = configuration.isThumbnailGridEnabled();
            this.documentEditorEnabled = configuration.isDocumentEditorEnabled();
            this.searchEnabled = configuration.isSearchEnabled();
            this.settingsItemEnabled = configuration.isSettingsItemEnabled();
            this.settingsMenuItemShown = configuration.getSettingsMenuItemShown();
            this.searchType = configuration.getSearchType();
            this.printingEnabled = configuration.isPrintingEnabled();
            this.userInterfaceViewMode = configuration.getUserInterfaceViewMode();
            this.hideUserInterfaceWhenCreatingAnnotations = configuration.hideUserInterfaceWhenCreatingAnnotations();
            this.annotationListEnabled = configuration.isAnnotationListEnabled();
            this.defaultToolbarEnabled = configuration.isDefaultToolbarEnabled();
            this.annotationListReorderingEnabled = configuration.isAnnotationListReorderingEnabled();
            this.listedAnnotationTypes = configuration.getListedAnnotationTypes();
            this.outlineEnabled = configuration.isOutlineEnabled();
            this.embeddedFilesViewEnabled = configuration.isEmbeddedFilesViewEnabled();
            this.bookmarkListEnabled = configuration.isBookmarkListEnabled();
            this.bookmarkEditingEnabled = configuration.isBookmarkEditingEnabled();
            this.documentInfoViewEnabled = configuration.isDocumentInfoViewEnabled();
            this.documentInfoViewSeparated = configuration.isDocumentInfoViewSeparated();
            this.page = configuration.page();
            this.searchConfiguration = configuration.getSearchConfiguration();
            this.annotationNoteHintingEnabled = configuration.isAnnotationNoteHintingEnabled();
            this.tabBarHidingMode = configuration.getTabBarHidingMode();
            this.volumeButtonsNavigationEnabled = configuration.isVolumeButtonsNavigationEnabled();
            this.redactionUiEnabled = configuration.isRedactionUiEnabled();
            this.readerViewEnabled = configuration.isReaderViewEnabled();
        }

        /**
         * Replaces the whole PdfConfiguration; no values of the previous one are merged in.
         */
        @NonNull
        public Builder configuration(@NonNull PdfConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * Each setter stores its argument and returns this, so calls can be chained before
         * build(). None of them validates its input.
         */
        @NonNull
        public Builder setThumbnailGridEnabled(boolean enabled) {
            this.thumbnailGridEnabled = enabled;
            return this;
        }

        @NonNull
        public Builder setDocumentEditorEnabled(boolean enabled) {
            this.documentEditorEnabled = enabled;
            return this;
        }

        /**
         * Sets only the dark theme; the theme keeps its current Builder value.
         */
        @NonNull
        public Builder setDarkTheme(@StyleRes int darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        @NonNull
        public Builder setImmersiveMode(boolean immersiveMode) {
            this.immersiveMode = immersiveMode;
            return this;
        }

        @NonNull
        public Builder setSignatureButtonPositionForcedInMainToolbar(boolean signatureButtonPositionForcedInMainToolbar) {
            this.signatureButtonPositionForcedInMainToolbar = signatureButtonPositionForcedInMainToolbar;
            return this;
        }

        @NonNull
        public Builder setSearchEnabled(boolean searchEnabled) {
            this.searchEnabled = searchEnabled;
            return this;
        }

        @NonNull
        public Builder setSettingsItemEnabled(boolean settingsItemEnabled) {
            this.settingsItemEnabled = settingsItemEnabled;
            return this;
        }

        @NonNull
        public Builder setAnnotationListEnabled(boolean annotationListEnabled) {
            this.annotationListEnabled = annotationListEnabled;
            return this;
        }

        @NonNull
        public Builder setAnnotationListReorderingEnabled(boolean annotationListReorderingEnabled) {
            this.annotationListReorderingEnabled = annotationListReorderingEnabled;
            return this;
        }

        @NonNull
        public Builder setListedAnnotationTypes(@NonNull EnumSet<AnnotationType> listedAnnotationTypes) {
            // Stored as given, which replaces the default copy made when the field was
            // initialized.
            this.listedAnnotationTypes = listedAnnotationTypes;
            return this;
        }

        @NonNull
        public Builder setOutlineEnabled(boolean outlineEnabled) {
            this.outlineEnabled = outlineEnabled;
            return this;
        }

        @NonNull
        public Builder setBookmarkListEnabled(boolean bookmarkListEnabled) {
            this.bookmarkListEnabled = bookmarkListEnabled;
            return this;
        }

        @NonNull
        public Builder setDocumentInfoViewEnabled(boolean documentInfoViewEnabled) {
            this.documentInfoViewEnabled = documentInfoViewEnabled;
            return this;
        }

        @NonNull
        public Builder setDocumentInfoViewSeparated(boolean documentInfoViewSeparated) {
            this.documentInfoViewSeparated = documentInfoViewSeparated;
            return this;
        }

        /**
         * Replaces the default built in the field initializer.
         */
        @NonNull
        public Builder setSearchConfiguration(@NonNull SearchConfiguration searchConfiguration) {
            this.searchConfiguration = searchConfiguration;
            return this;
        }

        @NonNull
        public Builder setReaderViewEnabled(boolean readerViewEnabled) {
            this.readerViewEnabled = readerViewEnabled;
            return this;
        }

        /** Index of the page shown when the document opens. */
        @NonNull
        public Builder page(@IntRange(from = 0) int page) {
            // No range check happens here. @IntRange only guides tooling, so a negative value is
            // stored and built as given.
            this.page = page;
            return this;
        }

        @NonNull
        public PdfActivityConfiguration build() {
            // Arguments follow the constructor's parameter order exactly. Two adjacent booleans
            // swapped here would still compile and would silently exchange settings. Each call
            // creates a new instance, so the Builder can be changed and built again without
            // changing the primitive values of instances built earlier.
            return new AutoValue_PdfActivityConfiguration(
                    configuration,
                    activityTitle,
                    layout,
                    theme,
                    darkTheme,
                    immersiveMode,
                    showPageNumberOverlay,
                    signatureButtonPositionForcedInMainToolbar,
                    showPageLabels,
                    showDocumentTitleOverlayEnabled,
                    showNavigationButtonsEnabled,
                    thumbnailBarMode,
                    thumbnailGridEnabled,
                    documentEditorEnabled,
                    searchEnabled,
                    settingsItemEnabled,
                    settingsMenuItemShown,
                    searchType,
                    printingEnabled,
                    userInterfaceViewMode,
                    hideUserInterfaceWhenCreatingAnnotations,
                    annotationListEnabled,
                    defaultToolbarEnabled,
                    annotationListReorderingEnabled,
                    listedAnnotationTypes,
                    outlineEnabled,
                    embeddedFilesViewEnabled,
                    bookmarkListEnabled,
                    bookmarkEditingEnabled,
                    documentInfoViewEnabled,
                    documentInfoViewSeparated,
                    page,
                    searchConfiguration,
                    annotationNoteHintingEnabled,
                    tabBarHidingMode,
                    volumeButtonsNavigationEnabled,
                    redactionUiEnabled,
                    readerViewEnabled);
        }
    }
}
