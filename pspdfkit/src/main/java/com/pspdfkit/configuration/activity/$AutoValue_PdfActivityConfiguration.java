/*
 * Stores a fixed set of 38 configuration values for a PDF viewing screen, passed in a single
 * constructor call and returned unchanged by the accessor overrides of PdfActivityConfiguration.
 * The constructor rejects null for six object-typed values and accepts null only for the activity
 * title and the search configuration. equals, hashCode and toString each cover every field in
 * declaration order, so two instances that compare equal also produce the same hash. Because the
 * class is abstract and its constructor is package-private, instances come only from subclasses in
 * this package, which pass every value up through that constructor.
 */
package com.pspdfkit.configuration.activity;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;

import java.util.EnumSet;

abstract class $AutoValue_PdfActivityConfiguration extends PdfActivityConfiguration {
    /**
     * Required and never null after construction, because the constructor throws before any object
     * exists if it is missing; equals and hashCode therefore call its methods without a null
     * guard.
     */
    private final PdfConfiguration getConfiguration;
    /**
     * The only String value and one of just two nullable fields, so equals and hashCode give it
     * explicit null handling.
     */
    private final String getActivityTitle;
    private final int getLayout;
    private final int getTheme;
    private final int getDarkTheme;
    private final boolean isImmersiveMode;
    private final boolean isShowPageNumberOverlay;
    private final boolean isSignatureButtonPositionForcedInMainToolbar;
    private final boolean isShowPageLabels;
    private final boolean isShowDocumentTitleOverlayEnabled;
    private final boolean isShowNavigationButtonsEnabled;
    private final ThumbnailBarMode getThumbnailBarMode;
    private final boolean isThumbnailGridEnabled;
    private final boolean isDocumentEditorEnabled;
    private final boolean isSearchEnabled;
    private final boolean isSettingsItemEnabled;
    /**
     * Required and stored as the very instance the caller passed, with no copy taken, so later
     * changes to that set are seen by equals, hashCode and toString of this object.
     */
    private final EnumSet<SettingsMenuItemType> getSettingsMenuItemShown;
    private final int getSearchType;
    private final boolean isPrintingEnabled;
    private final UserInterfaceViewMode getUserInterfaceViewMode;
    private final boolean hideUserInterfaceWhenCreatingAnnotations;
    private final boolean isAnnotationListEnabled;
    private final boolean isDefaultToolbarEnabled;
    private final boolean isAnnotationListReorderingEnabled;
    /**
     * Like the settings menu set, required and kept as the caller's own instance rather than a
     * copy.
     */
    private final EnumSet<AnnotationType> getListedAnnotationTypes;
    private final boolean isOutlineEnabled;
    private final boolean isEmbeddedFilesViewEnabled;
    private final boolean isBookmarkListEnabled;
    private final boolean isBookmarkEditingEnabled;
    private final boolean isDocumentInfoViewEnabled;
    private final boolean isDocumentInfoViewSeparated;
    /**
     * Plain int with no default or clamping applied here, whatever the caller passes is what
     * page() returns.
     */
    private final int page;
    /**
     * Second nullable field; a null here is treated as equal only to another null in equals and
     * hashes as 0.
     */
    private final SearchConfiguration getSearchConfiguration;
    private final boolean isAnnotationNoteHintingEnabled;
    private final TabBarHidingMode getTabBarHidingMode;
    private final boolean isVolumeButtonsNavigationEnabled;
    private final boolean isRedactionUiEnabled;
    private final boolean isReaderViewEnabled;

    /**
     * Takes every value positionally in declaration order, so callers must match this exact
     * sequence; two adjacent booleans swapped at a call site would still compile and silently swap
     * meanings.
     */
    $AutoValue_PdfActivityConfiguration(
            final PdfConfiguration getConfiguration,
            final @Nullable String getActivityTitle,
            final int getLayout,
            final int getTheme,
            final int getDarkTheme,
            final boolean isImmersiveMode,
            final boolean isShowPageNumberOverlay,
            final boolean isSignatureButtonPositionForcedInMainToolbar,
            final boolean isShowPageLabels,
            final boolean isShowDocumentTitleOverlayEnabled,
            final boolean isShowNavigationButtonsEnabled,
            final ThumbnailBarMode getThumbnailBarMode,
            final boolean isThumbnailGridEnabled,
            final boolean isDocumentEditorEnabled,
            final boolean isSearchEnabled,
            final boolean isSettingsItemEnabled,
            final EnumSet<SettingsMenuItemType> getSettingsMenuItemShown,
            final int getSearchType,
            final boolean isPrintingEnabled,
            final UserInterfaceViewMode getUserInterfaceViewMode,
            final boolean hideUserInterfaceWhenCreatingAnnotations,
            final boolean isAnnotationListEnabled,
            final boolean isDefaultToolbarEnabled,
            final boolean isAnnotationListReorderingEnabled,
            final EnumSet<AnnotationType> getListedAnnotationTypes,
            final boolean isOutlineEnabled,
            final boolean isEmbeddedFilesViewEnabled,
            final boolean isBookmarkListEnabled,
            final boolean isBookmarkEditingEnabled,
            final boolean isDocumentInfoViewEnabled,
            final boolean isDocumentInfoViewSeparated,
            final int page,
            final @Nullable SearchConfiguration getSearchConfiguration,
            final boolean isAnnotationNoteHintingEnabled,
            final TabBarHidingMode getTabBarHidingMode,
            final boolean isVolumeButtonsNavigationEnabled,
            final boolean isRedactionUiEnabled,
            final boolean isReaderViewEnabled
    ) {
        // Null checks sit between the assignments in parameter order, so the first missing
        // required value is the one reported. For example, if both getConfiguration and
        // getTabBarHidingMode are null, the exception message is "Null getConfiguration" and
        // construction stops there.
        if (getConfiguration == null) {
            throw new NullPointerException("Null getConfiguration");
        }
        this.getConfiguration = getConfiguration;
        // Assigned with no check, so a null title is accepted and kept as null.
        this.getActivityTitle = getActivityTitle;
        this.getLayout = getLayout;
        this.getTheme = getTheme;
        this.getDarkTheme = getDarkTheme;
        this.isImmersiveMode = isImmersiveMode;
        this.isShowPageNumberOverlay = isShowPageNumberOverlay;
        this.isSignatureButtonPositionForcedInMainToolbar = isSignatureButtonPositionForcedInMainToolbar;
        this.isShowPageLabels = isShowPageLabels;
        this.isShowDocumentTitleOverlayEnabled = isShowDocumentTitleOverlayEnabled;
        this.isShowNavigationButtonsEnabled = isShowNavigationButtonsEnabled;
        // Enum-typed values are required; a missing mode fails here instead of surfacing later as
        // an exception in equals or hashCode.
        if (getThumbnailBarMode == null) {
            throw new NullPointerException("Null getThumbnailBarMode");
        }
        this.getThumbnailBarMode = getThumbnailBarMode;
        this.isThumbnailGridEnabled = isThumbnailGridEnabled;
        this.isDocumentEditorEnabled = isDocumentEditorEnabled;
        this.isSearchEnabled = isSearchEnabled;
        this.isSettingsItemEnabled = isSettingsItemEnabled;
        // Checked for null only; an empty set passes and is kept as given.
        if (getSettingsMenuItemShown == null) {
            throw new NullPointerException("Null getSettingsMenuItemShown");
        }
        this.getSettingsMenuItemShown = getSettingsMenuItemShown;
        this.getSearchType = getSearchType;
        this.isPrintingEnabled = isPrintingEnabled;
        if (getUserInterfaceViewMode == null) {
            throw new NullPointerException("Null getUserInterfaceViewMode");
        }
        this.getUserInterfaceViewMode = getUserInterfaceViewMode;
        this.hideUserInterfaceWhenCreatingAnnotations = hideUserInterfaceWhenCreatingAnnotations;
        this.isAnnotationListEnabled = isAnnotationListEnabled;
        this.isDefaultToolbarEnabled = isDefaultToolbarEnabled;
        this.isAnnotationListReorderingEnabled = isAnnotationListReorderingEnabled;
        if (getListedAnnotationTypes == null) {
            throw new NullPointerException("Null getListedAnnotationTypes");
        }
        this.getListedAnnotationTypes = getListedAnnotationTypes;
        this.isOutlineEnabled = isOutlineEnabled;
        this.isEmbeddedFilesViewEnabled = isEmbeddedFilesViewEnabled;
        this.isBookmarkListEnabled = isBookmarkListEnabled;
        this.isBookmarkEditingEnabled = isBookmarkEditingEnabled;
        this.isDocumentInfoViewEnabled = isDocumentInfoViewEnabled;
        this.isDocumentInfoViewSeparated = isDocumentInfoViewSeparated;
        // Stored as given with no range check; page() carries @IntRange(from = 0L), but a value
        // such as -1 would still be kept and returned.
        this.page = page;
        // Assigned with no check, matching the @Nullable on its parameter.
        this.getSearchConfiguration = getSearchConfiguration;
        this.isAnnotationNoteHintingEnabled = isAnnotationNoteHintingEnabled;
        if (getTabBarHidingMode == null) {
            throw new NullPointerException("Null getTabBarHidingMode");
        }
        this.getTabBarHidingMode = getTabBarHidingMode;
        this.isVolumeButtonsNavigationEnabled = isVolumeButtonsNavigationEnabled;
        this.isRedactionUiEnabled = isRedactionUiEnabled;
        this.isReaderViewEnabled = isReaderViewEnabled;
    }

    @Override
    @NonNull
    public PdfConfiguration getConfiguration() {
        return getConfiguration;
    }

    /**
     * May return null when no title was supplied.
     */
    @Override
    @Nullable
    public String getActivityTitle() {
        return getActivityTitle;
    }

    /**
     * Returns the layout resource id exactly as passed; nothing here checks that it names a real
     * resource.
     */
    @Override
    @LayoutRes
    public int getLayout() {
        return getLayout;
    }

    /**
     * Resource id returned exactly as passed, with no lookup or validation.
     */
    @Override
    @StyleRes
    public int getTheme() {
        return getTheme;
    }

    @Override
    @StyleRes
    public int getDarkTheme() {
        return getDarkTheme;
    }

    @Override
    public boolean isImmersiveMode() {
        return isImmersiveMode;
    }

    @Override
    public boolean isShowPageNumberOverlay() {
        return isShowPageNumberOverlay;
    }

    @Override
    public boolean isSignatureButtonPositionForcedInMainToolbar() {
        return isSignatureButtonPositionForcedInMainToolbar;
    }

    @Override
    public boolean isShowPageLabels() {
        return isShowPageLabels;
    }

    @Override
    public boolean isShowDocumentTitleOverlayEnabled() {
        return isShowDocumentTitleOverlayEnabled;
    }

    @Override
    public boolean isShowNavigationButtonsEnabled() {
        return isShowNavigationButtonsEnabled;
    }

    /**
     * Non-null by the constructor check, not by a default.
     */
    @Override
    @NonNull
    public ThumbnailBarMode getThumbnailBarMode() {
        return getThumbnailBarMode;
    }

    @Override
    public boolean isThumbnailGridEnabled() {
        return isThumbnailGridEnabled;
    }

    @Override
    public boolean isDocumentEditorEnabled() {
        return isDocumentEditorEnabled;
    }

    @Override
    public boolean isSearchEnabled() {
        return isSearchEnabled;
    }

    @Override
    public boolean isSettingsItemEnabled() {
        return isSettingsItemEnabled;
    }

    @Override
    public EnumSet<SettingsMenuItemType> getSettingsMenuItemShown() {
        return getSettingsMenuItemShown;
    }

    /**
     * Plain int with no annotation or range check; the value is whatever the constructor received.
     */
    @Override
    public int getSearchType() {
        return getSearchType;
    }

    @Override
    public boolean isPrintingEnabled() {
        return isPrintingEnabled;
    }

    /**
     * Non-null because the constructor throws on a null view mode.
     */
    @Override
    @NonNull
    public UserInterfaceViewMode getUserInterfaceViewMode() {
        return getUserInterfaceViewMode;
    }

    @Override
    public boolean hideUserInterfaceWhenCreatingAnnotations() {
        return hideUserInterfaceWhenCreatingAnnotations;
    }

    @Override
    public boolean isAnnotationListEnabled() {
        return isAnnotationListEnabled;
    }

    @Override
    public boolean isDefaultToolbarEnabled() {
        return isDefaultToolbarEnabled;
    }

    @Override
    public boolean isAnnotationListReorderingEnabled() {
        return isAnnotationListReorderingEnabled;
    }

    /**
     * Never null for the same reason as the settings menu set, and also returns the stored
     * instance itself.
     */
    @Override
    public EnumSet<AnnotationType> getListedAnnotationTypes() {
        return getListedAnnotationTypes;
    }

    @Override
    public boolean isOutlineEnabled() {
        return isOutlineEnabled;
    }

    @Override
    public boolean isEmbeddedFilesViewEnabled() {
        return isEmbeddedFilesViewEnabled;
    }

    @Override
    public boolean isBookmarkListEnabled() {
        return isBookmarkListEnabled;
    }

    @Override
    public boolean isBookmarkEditingEnabled() {
        return isBookmarkEditingEnabled;
    }

    @Override
    public boolean isDocumentInfoViewEnabled() {
        return isDocumentInfoViewEnabled;
    }

    @Override
    public boolean isDocumentInfoViewSeparated() {
        return isDocumentInfoViewSeparated;
    }

    /**
     * The range annotation tells callers what to expect, but this accessor only returns the stored
     * int.
     */
    @Override
    @IntRange(from = 0L)
    public int page() {
        return page;
    }

    /**
     * Returns null when no search configuration was given; equals treats two nulls as a match.
     */
    @Override
    @Nullable
    public SearchConfiguration getSearchConfiguration() {
        return getSearchConfiguration;
    }

    @Override
    public boolean isAnnotationNoteHintingEnabled() {
        return isAnnotationNoteHintingEnabled;
    }

    /**
     * Non-null because the constructor throws on a null hiding mode.
     */
    @Override
    @NonNull
    public TabBarHidingMode getTabBarHidingMode() {
        return getTabBarHidingMode;
    }

    @Override
    public boolean isVolumeButtonsNavigationEnabled() {
        return isVolumeButtonsNavigationEnabled;
    }

    @Override
    public boolean isRedactionUiEnabled() {
        return isRedactionUiEnabled;
    }

    @Override
    public boolean isReaderViewEnabled() {
        return isReaderViewEnabled;
    }

    /**
     * Prints every field as name=value in declaration order inside
     * "PdfActivityConfiguration{...}", using the field names with their get and is prefixes.
     * Nullable fields print as the text "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "PdfActivityConfiguration{"
                + "getConfiguration=" + getConfiguration + ", "
                + "getActivityTitle=" + getActivityTitle + ", "
                + "getLayout=" + getLayout + ", "
                + "getTheme=" + getTheme + ", "
                + "getDarkTheme=" + getDarkTheme + ", "
                + "isImmersiveMode=" + isImmersiveMode + ", "
                + "isShowPageNumberOverlay=" + isShowPageNumberOverlay + ", "
                + "isSignatureButtonPositionForcedInMainToolbar=" + isSignatureButtonPositionForcedInMainToolbar + ", "
                + "isShowPageLabels=" + isShowPageLabels + ", "
                + "isShowDocumentTitleOverlayEnabled=" + isShowDocumentTitleOverlayEnabled + ", "
                + "isShowNavigationButtonsEnabled=" + isShowNavigationButtonsEnabled + ", "
                + "getThumbnailBarMode=" + getThumbnailBarMode + ", "
                + "isThumbnailGridEnabled=" + isThumbnailGridEnabled + ", "
                + "isDocumentEditorEnabled=" + isDocumentEditorEnabled + ", "
                + "isSearchEnabled=" + isSearchEnabled + ", "
                + "isSettingsItemEnabled=" + isSettingsItemEnabled + ", "
                + "getSettingsMenuItemShown=" + getSettingsMenuItemShown + ", "
                + "getSearchType=" + getSearchType + ", "
                + "isPrintingEnabled=" + isPrintingEnabled + ", "
                + "getUserInterfaceViewMode=" + getUserInterfaceViewMode + ", "
                + "hideUserInterfaceWhenCreatingAnnotations=" + hideUserInterfaceWhenCreatingAnnotations + ", "
                + "isAnnotationListEnabled=" + isAnnotationListEnabled + ", "
                + "isDefaultToolbarEnabled=" + isDefaultToolbarEnabled + ", "
                + "isAnnotationListReorderingEnabled=" + isAnnotationListReorderingEnabled + ", "
                + "getListedAnnotationTypes=" + getListedAnnotationTypes + ", "
                + "isOutlineEnabled=" + isOutlineEnabled + ", "
                + "isEmbeddedFilesViewEnabled=" + isEmbeddedFilesViewEnabled + ", "
                + "isBookmarkListEnabled=" + isBookmarkListEnabled + ", "
                + "isBookmarkEditingEnabled=" + isBookmarkEditingEnabled + ", "
                + "isDocumentInfoViewEnabled=" + isDocumentInfoViewEnabled + ", "
                + "isDocumentInfoViewSeparated=" + isDocumentInfoViewSeparated + ", "
                + "page=" + page + ", "
                + "getSearchConfiguration=" + getSearchConfiguration + ", "
                + "isAnnotationNoteHintingEnabled=" + isAnnotationNoteHintingEnabled + ", "
                + "getTabBarHidingMode=" + getTabBarHidingMode + ", "
                + "isVolumeButtonsNavigationEnabled=" + isVolumeButtonsNavigationEnabled + ", "
                + "isRedactionUiEnabled=" + isRedactionUiEnabled + ", "
                + "isReaderViewEnabled=" + isReaderViewEnabled
                + "}";
    }

    /**
     * Compares against any PdfActivityConfiguration, not just this class, by reading the other
     * side through its accessors, so a different implementation with the same values is equal. The
     * chain short-circuits at the first differing field.
     */
    @Override
    public boolean equals(Object o) {
        // Same-instance shortcut that skips the full field-by-field comparison.
        if (o == this) {
            return true;
        }
        // A null argument fails this instanceof test, so equals(null) returns false without
        // throwing.
        if (o instanceof PdfActivityConfiguration) {
            PdfActivityConfiguration that = (PdfActivityConfiguration) o;
            // Required object fields call equals directly because the constructor guarantees they
            // are non-null. The two nullable fields use a null-aware ternary, and ints and
            // booleans compare with ==.
            return this.getConfiguration.equals(that.getConfiguration())
                    && (this.getActivityTitle == null ? that.getActivityTitle() == null : this.getActivityTitle.equals(that.getActivityTitle()))
                    && this.getLayout == that.getLayout()
                    && this.getTheme == that.getTheme()
                    && this.getDarkTheme == that.getDarkTheme()
                    && this.isImmersiveMode == that.isImmersiveMode()
                    && this.isShowPageNumberOverlay == that.isShowPageNumberOverlay()
                    && this.isSignatureButtonPositionForcedInMainToolbar == that.isSignatureButtonPositionForcedInMainToolbar()
                    && this.isShowPageLabels == that.isShowPageLabels()
                    && this.isShowDocumentTitleOverlayEnabled == that.isShowDocumentTitleOverlayEnabled()
                    && this.isShowNavigationButtonsEnabled == that.isShowNavigationButtonsEnabled()
                    && this.getThumbnailBarMode.equals(that.getThumbnailBarMode())
                    && this.isThumbnailGridEnabled == that.isThumbnailGridEnabled()
                    && this.isDocumentEditorEnabled == that.isDocumentEditorEnabled()
                    && this.isSearchEnabled == that.isSearchEnabled()
                    && this.isSettingsItemEnabled == that.isSettingsItemEnabled()
                    && this.getSettingsMenuItemShown.equals(that.getSettingsMenuItemShown())
                    && this.getSearchType == that.getSearchType()
                    && this.isPrintingEnabled == that.isPrintingEnabled()
                    && this.getUserInterfaceViewMode.equals(that.getUserInterfaceViewMode())
                    && this.hideUserInterfaceWhenCreatingAnnotations == that.hideUserInterfaceWhenCreatingAnnotations()
                    && this.isAnnotationListEnabled == that.isAnnotationListEnabled()
                    && this.isDefaultToolbarEnabled == that.isDefaultToolbarEnabled()
                    && this.isAnnotationListReorderingEnabled == that.isAnnotationListReorderingEnabled()
                    && this.getListedAnnotationTypes.equals(that.getListedAnnotationTypes())
                    && this.isOutlineEnabled == that.isOutlineEnabled()
                    && this.isEmbeddedFilesViewEnabled == that.isEmbeddedFilesViewEnabled()
                    && this.isBookmarkListEnabled == that.isBookmarkListEnabled()
                    && this.isBookmarkEditingEnabled == that.isBookmarkEditingEnabled()
                    && this.isDocumentInfoViewEnabled == that.isDocumentInfoViewEnabled()
                    && this.isDocumentInfoViewSeparated == that.isDocumentInfoViewSeparated()
                    && this.page == that.page()
                    && (this.getSearchConfiguration == null ? that.getSearchConfiguration() == null : this.getSearchConfiguration.equals(that.getSearchConfiguration()))
                    && this.isAnnotationNoteHintingEnabled == that.isAnnotationNoteHintingEnabled()
                    && this.getTabBarHidingMode.equals(that.getTabBarHidingMode())
                    && this.isVolumeButtonsNavigationEnabled == that.isVolumeButtonsNavigationEnabled()
                    && this.isRedactionUiEnabled == that.isRedactionUiEnabled()
                    && this.isReaderViewEnabled == that.isReaderViewEnabled();
        }
        // Reached for null or for any object that is not a PdfActivityConfiguration.
        return false;
    }

    /**
     * Builds the hash over exactly the 38 fields that equals compares, in the same order and with
     * the same null handling, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        // Each field step multiplies the running value by 1000003 and then XORs in that field's
        // hash, so the result depends on field order as well as values. Int overflow wraps
        // silently: after the first two multiplications with a zero configuration hash, 1000003 *
        // 1000003 wraps to -721379959.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.getConfiguration.hashCode();
        h$ *= 1000003;
        // A null title contributes 0, which keeps this consistent with equals treating two null
        // titles as equal.
        h$ ^= (this.getActivityTitle == null) ? 0 : this.getActivityTitle.hashCode();
        h$ *= 1000003;
        // Int fields are XORed in directly as their own values.
        h$ ^= this.getLayout;
        h$ *= 1000003;
        h$ ^= this.getTheme;
        h$ *= 1000003;
        h$ ^= this.getDarkTheme;
        h$ *= 1000003;
        // Booleans map to 1231 for true and 1237 for false, the same values Boolean.hashCode uses,
        // so a flipped flag changes the hash.
        h$ ^= this.isImmersiveMode ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isShowPageNumberOverlay ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isSignatureButtonPositionForcedInMainToolbar ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isShowPageLabels ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isShowDocumentTitleOverlayEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isShowNavigationButtonsEnabled ? 1231 : 1237;
        h$ *= 1000003;
        // Enum hash codes come from Object identity, so this hash and every one built on it can
        // differ between process runs and should not be persisted.
        h$ ^= this.getThumbnailBarMode.hashCode();
        h$ *= 1000003;
        h$ ^= this.isThumbnailGridEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isDocumentEditorEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isSearchEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isSettingsItemEnabled ? 1231 : 1237;
        h$ *= 1000003;
        // EnumSet hashing sums its elements' hashes, so the result reflects the set's current
        // contents at the time of the call.
        h$ ^= this.getSettingsMenuItemShown.hashCode();
        h$ *= 1000003;
        h$ ^= this.getSearchType;
        h$ *= 1000003;
        h$ ^= this.isPrintingEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.getUserInterfaceViewMode.hashCode();
        h$ *= 1000003;
        h$ ^= this.hideUserInterfaceWhenCreatingAnnotations ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isAnnotationListEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isDefaultToolbarEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isAnnotationListReorderingEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.getListedAnnotationTypes.hashCode();
        h$ *= 1000003;
        h$ ^= this.isOutlineEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isEmbeddedFilesViewEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isBookmarkListEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isBookmarkEditingEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isDocumentInfoViewEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isDocumentInfoViewSeparated ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.page;
        h$ *= 1000003;
        // A null search configuration contributes 0, matching the null-aware comparison in equals.
        h$ ^= (this.getSearchConfiguration == null) ? 0 : this.getSearchConfiguration.hashCode();
        h$ *= 1000003;
        h$ ^= this.isAnnotationNoteHintingEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.getTabBarHidingMode.hashCode();
        h$ *= 1000003;
        h$ ^= this.isVolumeButtonsNavigationEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isRedactionUiEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.isReaderViewEnabled ? 1231 : 1237;
        // No final mixing step is applied; the running value after the last field is the result.
        return h$;
    }

}
