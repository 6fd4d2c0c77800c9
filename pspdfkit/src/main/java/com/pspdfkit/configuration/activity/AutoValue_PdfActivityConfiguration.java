/*
 * Carries the activity configuration across Android Parcels. The constructor hands every value to
 * the superclass, which holds them and provides the getters. writeToParcel reads those getters and
 * writes each value in one fixed order, and CREATOR.createFromParcel reads them back in that same
 * order and calls the constructor. The format is positional only, so the two lists must stay
 * aligned: a value added, removed or moved in one list but not the other shifts every later value
 * onto the wrong parameter. Booleans travel as ints, enums as their constant names, enum sets as
 * Serializable objects and nested configurations as Parcelables.
 */
package com.pspdfkit.configuration.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;

import java.util.EnumSet;

/**
 * Parcelable form of the activity configuration. writeToParcel and createFromParcel list the
 * fields in the same order; nullable values are preceded by a flag (1 null, 0 a value follows).
 */
final class AutoValue_PdfActivityConfiguration extends $AutoValue_PdfActivityConfiguration {

    /**
     * Parameters follow the order of the getters declared in PdfActivityConfiguration.
     * Builder.build() and createFromParcel both call this constructor positionally, so adding a
     * value means extending this list, the super call, both call sites and the parcel format
     * together.
     */
    AutoValue_PdfActivityConfiguration(
            final PdfConfiguration configuration,
            final @Nullable String activityTitle,
            final int layout,
            final int theme,
            final int darkTheme,
            final boolean immersiveMode,
            final boolean showPageNumberOverlay,
            final boolean signatureButtonPositionForcedInMainToolbar,
            final boolean showPageLabels,
            final boolean showDocumentTitleOverlayEnabled,
            final boolean showNavigationButtonsEnabled,
            final ThumbnailBarMode thumbnailBarMode,
            final boolean thumbnailGridEnabled,
            final boolean documentEditorEnabled,
            final boolean searchEnabled,
            final boolean settingsItemEnabled,
            final EnumSet<SettingsMenuItemType> settingsMenuItemShown,
            final int searchType,
            final boolean printingEnabled,
            final UserInterfaceViewMode userInterfaceViewMode,
            final boolean hideUserInterfaceWhenCreatingAnnotations,
            final boolean annotationListEnabled,
            final boolean defaultToolbarEnabled,
            final boolean annotationListReorderingEnabled,
            final EnumSet<AnnotationType> listedAnnotationTypes,
            final boolean outlineEnabled,
            final boolean embeddedFilesViewEnabled,
            final boolean bookmarkListEnabled,
            final boolean bookmarkEditingEnabled,
            final boolean documentInfoViewEnabled,
            final boolean documentInfoViewSeparated,
            final int page,
            final @Nullable SearchConfiguration searchConfiguration,
            final boolean annotationNoteHintingEnabled,
            final TabBarHidingMode tabBarHidingMode,
            final boolean volumeButtonsNavigationEnabled,
            final boolean redactionUiEnabled,
            final boolean readerViewEnabled) {
        super(configuration, activityTitle, layout, theme, darkTheme, immersiveMode, showPageNumberOverlay, signatureButtonPositionForcedInMainToolbar, showPageLabels, showDocumentTitleOverlayEnabled, showNavigationButtonsEnabled, thumbnailBarMode, thumbnailGridEnabled, documentEditorEnabled, searchEnabled, settingsItemEnabled, settingsMenuItemShown, searchType, printingEnabled, userInterfaceViewMode, hideUserInterfaceWhenCreatingAnnotations, annotationListEnabled, defaultToolbarEnabled, annotationListReorderingEnabled, listedAnnotationTypes, outlineEnabled, embeddedFilesViewEnabled, bookmarkListEnabled, bookmarkEditingEnabled, documentInfoViewEnabled, documentInfoViewSeparated, page, searchConfiguration, annotationNoteHintingEnabled, tabBarHidingMode, volumeButtonsNavigationEnabled, redactionUiEnabled, readerViewEnabled);
    }

    /**
     * Android looks this factory up through the public static field named CREATOR, so the field's
     * name and modifiers must stay as they are for instances to be read back from a Parcel.
     */
    public static final Parcelable.Creator<AutoValue_PdfActivityConfiguration> CREATOR = new Parcelable.Creator<AutoValue_PdfActivityConfiguration>() {
        @Override
        @SuppressWarnings("unchecked")
        public AutoValue_PdfActivityConfiguration createFromParcel(@NonNull final Parcel in) {
            // Each argument reads the next value in the order writeToParcel wrote it, which works
            // because Java evaluates arguments left to right. The title is read only when its flag
            // is 0, so a null title uses one int, and a title such as "Report" uses an int and
            // then a string. Enum.valueOf throws IllegalArgumentException if a stored name matches
            // no constant. The EnumSet casts are unchecked, which is what the SuppressWarnings
            // covers.
            return new AutoValue_PdfActivityConfiguration(
                    in.readParcelable(PdfActivityConfiguration.class.getClassLoader()),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    Enum.valueOf(ThumbnailBarMode.class, in.readString()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    (EnumSet<SettingsMenuItemType>) in.readSerializable(),
                    in.readInt(),
                    in.readInt() == 1,
                    Enum.valueOf(UserInterfaceViewMode.class, in.readString()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    (EnumSet<AnnotationType>) in.readSerializable(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt(),
                    in.readParcelable(PdfActivityConfiguration.class.getClassLoader()),
                    in.readInt() == 1,
                    Enum.valueOf(TabBarHidingMode.class, in.readString()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1);
        }

        // Required by the Creator contract for building typed arrays; every slot starts as null.
        @Override
        public AutoValue_PdfActivityConfiguration[] newArray(final int size) {
            return new AutoValue_PdfActivityConfiguration[size];
        }
    };

    /**
     * Returns 0 because none of the written values carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // Written first because createFromParcel reads the nested configuration first. The flags
        // are passed on, so the nested object is written under the same flags as this one.
        dest.writeParcelable(getConfiguration(), flags);
        // Nullable title: a 1 on its own marks null, while a 0 is followed by the string, which
        // matches the reader's readInt() == 0 test.
        if (getActivityTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getActivityTitle());
        }
        dest.writeInt(getLayout());
        dest.writeInt(getTheme());
        dest.writeInt(getDarkTheme());
        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isImmersiveMode() ? 1 : 0);
        dest.writeInt(isShowPageNumberOverlay() ? 1 : 0);
        dest.writeInt(isSignatureButtonPositionForcedInMainToolbar() ? 1 : 0);
        dest.writeInt(isShowPageLabels() ? 1 : 0);
        dest.writeInt(isShowDocumentTitleOverlayEnabled() ? 1 : 0);
        dest.writeInt(isShowNavigationButtonsEnabled() ? 1 : 0);
        // Stored by constant name, so renaming a ThumbnailBarMode constant makes Enum.valueOf fail
        // on a parcel that holds the old name. A null mode would throw NullPointerException at
        // name().
        dest.writeString(getThumbnailBarMode().name());
        dest.writeInt(isThumbnailGridEnabled() ? 1 : 0);
        dest.writeInt(isDocumentEditorEnabled() ? 1 : 0);
        dest.writeInt(isSearchEnabled() ? 1 : 0);
        dest.writeInt(isSettingsItemEnabled() ? 1 : 0);
        // Written with Java serialization; the reader casts the result back to EnumSet without a
        // type check.
        dest.writeSerializable(getSettingsMenuItemShown());
        dest.writeInt(getSearchType());
        dest.writeInt(isPrintingEnabled() ? 1 : 0);
        dest.writeString(getUserInterfaceViewMode().name());
        dest.writeInt(hideUserInterfaceWhenCreatingAnnotations() ? 1 : 0);
        dest.writeInt(isAnnotationListEnabled() ? 1 : 0);
        dest.writeInt(isDefaultToolbarEnabled() ? 1 : 0);
        dest.writeInt(isAnnotationListReorderingEnabled() ? 1 : 0);
        dest.writeSerializable(getListedAnnotationTypes());
        dest.writeInt(isOutlineEnabled() ? 1 : 0);
        dest.writeInt(isEmbeddedFilesViewEnabled() ? 1 : 0);
        dest.writeInt(isBookmarkListEnabled() ? 1 : 0);
        dest.writeInt(isBookmarkEditingEnabled() ? 1 : 0);
        dest.writeInt(isDocumentInfoViewEnabled() ? 1 : 0);
        dest.writeInt(isDocumentInfoViewSeparated() ? 1 : 0);
        dest.writeInt(page());
        // Parcel.writeParcelable accepts null, and readParcelable then returns null, so an absent
        // search configuration round-trips without a separate flag.
        dest.writeParcelable(getSearchConfiguration(), flags);
        dest.writeInt(isAnnotationNoteHintingEnabled() ? 1 : 0);
        dest.writeString(getTabBarHidingMode().name());
        dest.writeInt(isVolumeButtonsNavigationEnabled() ? 1 : 0);
        dest.writeInt(isRedactionUiEnabled() ? 1 : 0);
        // Last value written; it pairs with the final readInt() == 1 in createFromParcel.
        dest.writeInt(isReaderViewEnabled() ? 1 : 0);
    }
}
