/*
 * Serializes a PdfConfiguration value into an Android Parcel and rebuilds it from one. The
 * constructor forwards its settings to the superclass. writeToParcel reads them back through
 * getters and writes them in one fixed sequence, and CREATOR.createFromParcel reads the same
 * sequence as constructor arguments. A Parcel carries no field names, so the two sequences must
 * stay aligned entry for entry. Adding, removing or reordering a setting means changing the
 * constructor parameters, the reads and the writes together.
 */
package com.pspdfkit.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import java.util.EnumSet;
import java.util.List;

/**
 * Final concrete type that adds the Parcel round trip. It declares no fields of its own, so all
 * state is whatever the superclass constructor receives.
 */
final class AutoValue_PdfConfiguration extends $AutoValue_PdfConfiguration {

    AutoValue_PdfConfiguration(
            final @NonNull PageScrollDirection scrollDirection,
            final @NonNull PageScrollMode scrollMode,
            final @NonNull PageFitMode fitMode,
            final @NonNull PageLayoutMode layoutMode,
            final @NonNull ThemeMode themeMode,
            final boolean firstPageAlwaysSingle,
            final boolean showGapBetweenPages,
            final boolean scrollbarsEnabled,
            final @ColorInt int backgroundColor,
            final @DrawableRes @Nullable Integer loadingProgressDrawable,
            final int memoryCacheSize,
            final boolean invertColors,
            final boolean grayScale,
            final float startZoomScale,
            final float maxZoomScale,
            final boolean zoomOutBounce,
            final boolean textSelectionEnabled,
            final boolean formEditingEnabled,
            final boolean autoSelectNextFormElementEnabled,
            final boolean formElementDateAndTimePickerEnabled,
            final boolean annotationEditingEnabled,
            final boolean annotationRotationEnabled,
            final boolean contentEditingEnabled,
            final boolean measurementsEnabled,
            final boolean annotationLimitedToPageBounds,
            final List<AnnotationType> editableAnnotationTypes,
            final List<AnnotationTool> enabledAnnotationTools,
            final boolean selectedAnnotationResizeEnabled,
            final boolean selectedAnnotationResizeGuidesEnabled,
            final boolean selectedAnnotationFontScalingOnResizeEnabled,
            final float resizeGuideSnapAllowance,
            final List<Float> guideLineIntervals,
            final boolean annotationInspectorEnabled,
            final ArrayList<AnnotationType> excludedAnnotationTypes,
            final boolean autosaveEnabled,
            final int pagePadding,
            final boolean videoPlaybackEnabled,
            final boolean multipleMediaInstancesPlaybackEnabled,
            final boolean lastViewedPageRestorationEnabled,
            final boolean automaticLinkGenerationEnabled,
            final boolean copyPasteEnabled,
            final EnumSet<CopyPasteFeatures> enabledCopyPasteFeatures,
            final boolean undoEnabled,
            final boolean redoEnabled,
            final AnnotationReplyFeatures annotationReplyFeatures,
            final @Nullable Integer fixedLowResRenderPixelCount,
            final boolean multithreadedRenderingEnabled,
            final SignaturePickerOrientation signaturePickerOrientation,
            final SignatureSavingStrategy signatureSavingStrategy,
            final @Nullable String defaultSigner,
            final SignatureColorOptions signatureColorOptions,
            final List<SignatureCreationMode> signatureCreationModes,
            final SignatureCertificateSelectionMode signatureCertificateSelectionMode,
            final @Nullable SignatureAppearance signatureAppearance,
            final boolean noteAnnotationNoZoomHandlingEnabled,
            final boolean javaScriptEnabled,
            final boolean textSelectionPopupToolbarEnabled,
            final EnumSet<ShareFeatures> enabledShareFeatures,
            final boolean allowMultipleBookmarksPerPage,
            final boolean scrollOnEdgeTapEnabled,
            final boolean animateScrollOnEdgeTaps,
            final int scrollOnEdgeTapMargin,
            final boolean magnifierEnabled,
            final boolean showSignHereOverlay,
            final boolean showNoteEditorForNewNoteAnnotations) {
        // Passes every argument through in declaration order; this constructor itself does no
        // checking or copying.
        super(scrollDirection, scrollMode, fitMode, layoutMode, themeMode, firstPageAlwaysSingle, showGapBetweenPages, scrollbarsEnabled, backgroundColor,
                loadingProgressDrawable, memoryCacheSize, invertColors, grayScale, startZoomScale, maxZoomScale, zoomOutBounce, textSelectionEnabled, formEditingEnabled,
                autoSelectNextFormElementEnabled, formElementDateAndTimePickerEnabled, annotationEditingEnabled, annotationRotationEnabled, contentEditingEnabled,
                measurementsEnabled, annotationLimitedToPageBounds, editableAnnotationTypes, enabledAnnotationTools, selectedAnnotationResizeEnabled, selectedAnnotationResizeGuidesEnabled,
                selectedAnnotationFontScalingOnResizeEnabled, resizeGuideSnapAllowance, guideLineIntervals, annotationInspectorEnabled, excludedAnnotationTypes, autosaveEnabled, pagePadding,
                videoPlaybackEnabled, multipleMediaInstancesPlaybackEnabled, lastViewedPageRestorationEnabled, automaticLinkGenerationEnabled, copyPasteEnabled,
                enabledCopyPasteFeatures, undoEnabled, redoEnabled, annotationReplyFeatures, fixedLowResRenderPixelCount, multithreadedRenderingEnabled, signaturePickerOrientation,
                signatureSavingStrategy, defaultSigner, signatureColorOptions, signatureCreationModes, signatureCertificateSelectionMode, signatureAppearance,
                noteAnnotationNoZoomHandlingEnabled, javaScriptEnabled, textSelectionPopupToolbarEnabled, enabledShareFeatures, allowMultipleBookmarksPerPage,
                scrollOnEdgeTapEnabled, animateScrollOnEdgeTaps, scrollOnEdgeTapMargin, magnifierEnabled, showSignHereOverlay, showNoteEditorForNewNoteAnnotations);

    }

    public static final Parcelable.Creator<AutoValue_PdfConfiguration> CREATOR = new Parcelable.Creator<AutoValue_PdfConfiguration>() {
        // Java evaluates constructor arguments left to right, so each read below consumes the
        // parcel in argument order. That order has to equal the write order in writeToParcel. One
        // misplaced read shifts every later value onto the wrong parameter or type, which usually
        // surfaces as a ClassCastException or an IllegalArgumentException from Enum.valueOf.
        @Override
        public AutoValue_PdfConfiguration createFromParcel(@NonNull final Parcel in) {
            // Booleans come back as readInt() == 1, so any stored int other than 1 becomes false.
            // For nullable entries the flag is read first and the value only when the flag is 0. A
            // stored 1 yields null and consumes nothing more, while 0 followed by 42 yields 42.
            // The conditional mixes int and null, so its type is Integer and null passes through
            // without unboxing. Lists come back through readArrayList with PdfConfiguration's
            // class loader, unchecked against their element types.
            return new AutoValue_PdfConfiguration(
                    Enum.valueOf(PageScrollDirection.class, in.readString()),
                    Enum.valueOf(PageScrollMode.class, in.readString()),
                    Enum.valueOf(PageFitMode.class, in.readString()),
                    Enum.valueOf(PageLayoutMode.class, in.readString()),
                    Enum.valueOf(ThemeMode.class, in.readString()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt(),
                    in.readInt() == 0 ? in.readInt() : null,
                    in.readInt(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readFloat(),
                    in.readFloat(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readArrayList(PdfConfiguration.class.getClassLoader()),
                    in.readArrayList(PdfConfiguration.class.getClassLoader()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readFloat(),
                    in.readArrayList(PdfConfiguration.class.getClassLoader()),
                    in.readInt() == 1,
                    in.readArrayList(PdfConfiguration.class.getClassLoader()),
                    in.readInt() == 1,
                    in.readInt(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    (EnumSet<CopyPasteFeatures>) in.readSerializable(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    Enum.valueOf(AnnotationReplyFeatures.class, in.readString()),
                    in.readInt() == 0 ? in.readInt() : null,
                    in.readInt() == 1,
                    Enum.valueOf(SignaturePickerOrientation.class, in.readString()),
                    Enum.valueOf(SignatureSavingStrategy.class, in.readString()),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readParcelable(PdfConfiguration.class.getClassLoader()),
                    in.readArrayList(PdfConfiguration.class.getClassLoader()),
                    Enum.valueOf(SignatureCertificateSelectionMode.class, in.readString()),
                    in.readParcelable(PdfConfiguration.class.getClassLoader()),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    (EnumSet<ShareFeatures>) in.readSerializable(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt(),
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1);
        }

        @Override
        public AutoValue_PdfConfiguration[] newArray(final int size) {
            // Slots in the returned array start as null.
            return new AutoValue_PdfConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written directly by this method.
        return 0;
    }

    /**
     * flags is forwarded only to the two nested writeParcelable calls. Every other value is
     * written directly as a primitive, string, list or serializable.
     */
    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // Enums are stored by constant name rather than ordinal, so reordering constants keeps old
        // parcels readable but renaming one does not. A null enum here would throw
        // NullPointerException from name().
        dest.writeString(getScrollDirection().name());
        dest.writeString(getScrollMode().name());
        dest.writeString(getFitMode().name());
        dest.writeString(getLayoutMode().name());
        dest.writeString(getThemeMode().name());
        // Booleans are written as 1 or 0, matching the readInt() == 1 decoding in
        // createFromParcel.
        dest.writeInt(isFirstPageAlwaysSingle() ? 1 : 0);
        dest.writeInt(showGapBetweenPages() ? 1 : 0);
        dest.writeInt(isScrollbarsEnabled() ? 1 : 0);
        // The color is a packed ARGB int and is stored unchanged, alpha bits included.
        dest.writeInt(getBackgroundColor());
        // Nullable values are preceded by a flag: 1 means null, 0 means a value follows.
        if (getLoadingProgressDrawable() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // Unboxing happens only in this branch, after the null check, so a missing drawable
            // cannot cause a NullPointerException here.
            dest.writeInt(getLoadingProgressDrawable());
        }
        dest.writeInt(getMemoryCacheSize());
        dest.writeInt(isInvertColors() ? 1 : 0);
        dest.writeInt(isToGrayscale() ? 1 : 0);
        // Zoom scales are written as raw floats, with no range check on the way out or in.
        dest.writeFloat(getStartZoomScale());
        dest.writeFloat(getMaxZoomScale());
        dest.writeInt(shouldZoomOutBounce() ? 1 : 0);
        dest.writeInt(isTextSelectionEnabled() ? 1 : 0);
        dest.writeInt(isFormEditingEnabled() ? 1 : 0);
        dest.writeInt(isAutoSelectNextFormElementEnabled() ? 1 : 0);
        dest.writeInt(isFormElementDateAndTimePickerEnabled() ? 1 : 0);
        dest.writeInt(isAnnotationEditingEnabled() ? 1 : 0);
        dest.writeInt(isAnnotationRotationEnabled() ? 1 : 0);
        dest.writeInt(isContentEditingEnabled() ? 1 : 0);
        dest.writeInt(isMeasurementsEnabled() ? 1 : 0);
        dest.writeInt(isAnnotationLimitedToPageBounds() ? 1 : 0);
        // writeList stores each element with Parcel's generic value encoding, so element types
        // must be ones Parcel.writeValue supports. A null list is written as length -1 and read
        // back by readArrayList as null.
        dest.writeList(getEditableAnnotationTypes());
        dest.writeList(getEnabledAnnotationTools());
        dest.writeInt(getSelectedAnnotationResizeEnabled() ? 1 : 0);
        dest.writeInt(getSelectedAnnotationResizeGuidesEnabled() ? 1 : 0);
        dest.writeInt(getSelectedAnnotationFontScalingOnResizeEnabled() ? 1 : 0);
        dest.writeFloat(getResizeGuideSnapAllowance());
        dest.writeList(getGuideLineIntervals());
        dest.writeInt(isAnnotationInspectorEnabled() ? 1 : 0);
        // The reader hands this back as an ArrayList, matching the constructor's ArrayList
        // parameter type for this setting.
        dest.writeList(getExcludedAnnotationTypes());
        dest.writeInt(isAutosaveEnabled() ? 1 : 0);
        dest.writeInt(getPagePadding());
        dest.writeInt(isVideoPlaybackEnabled() ? 1 : 0);
        dest.writeInt(isPlayingMultipleMediaInstancesEnabled() ? 1 : 0);
        dest.writeInt(isLastViewedPageRestorationEnabled() ? 1 : 0);
        dest.writeInt(isAutomaticLinkGenerationEnabled() ? 1 : 0);
        dest.writeInt(isCopyPasteEnabled() ? 1 : 0);
        // The EnumSet goes through Java serialization as a whole and is cast back to EnumSet in
        // createFromParcel. A null set is written and read back as null.
        dest.writeSerializable(getEnabledCopyPasteFeatures());
        dest.writeInt(isUndoEnabled() ? 1 : 0);
        dest.writeInt(isRedoEnabled() ? 1 : 0);
        dest.writeString(getAnnotationReplyFeatures().name());
        // Uses the same null-flag scheme as the loading drawable: a single 1 for null, or 0
        // followed by the pixel count.
        if (getFixedLowResRenderPixelCount() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(getFixedLowResRenderPixelCount());
        }
        dest.writeInt(isMultithreadedRenderingEnabled() ? 1 : 0);
        dest.writeString(getSignaturePickerOrientation().name());
        dest.writeString(getSignatureSavingStrategy().name());
        // The default signer uses the null flag too. For a value, the string follows the 0 flag
        // and is read back only when that flag is seen.
        if (getDefaultSigner() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getDefaultSigner());
        }
        // writeParcelable records the object's class name before its contents. readParcelable uses
        // that name with PdfConfiguration's class loader to rebuild the object.
        dest.writeParcelable(getSignatureColorOptions(), flags);
        dest.writeList(getSignatureCreationModes());
        dest.writeString(getSignatureCertificateSelectionMode().name());
        // signatureAppearance is nullable. writeParcelable stores null as a marker that
        // readParcelable turns back into null, so no separate flag is needed here.
        dest.writeParcelable(getSignatureAppearance(), flags);
        dest.writeInt(isNoteAnnotationNoZoomHandlingEnabled() ? 1 : 0);
        dest.writeInt(isJavaScriptEnabled() ? 1 : 0);
        dest.writeInt(isTextSelectionPopupToolbarEnabled() ? 1 : 0);
        // Share features take the same Serializable path as the copy-paste features.
        dest.writeSerializable(getEnabledShareFeatures());
        dest.writeInt(allowMultipleBookmarksPerPage() ? 1 : 0);
        dest.writeInt(scrollOnEdgeTapEnabled() ? 1 : 0);
        dest.writeInt(animateScrollOnEdgeTaps() ? 1 : 0);
        // The edge-tap margin is written as a plain int, with no bounds check.
        dest.writeInt(scrollOnEdgeTapMargin());
        dest.writeInt(isMagnifierEnabled() ? 1 : 0);
        dest.writeInt(showSignHereOverlay() ? 1 : 0);
        // This is the last entry, and it is read by createFromParcel's final argument. New
        // settings must be appended at the same position in both places.
        dest.writeInt(showNoteEditorForNewNoteAnnotations() ? 1 : 0);
    }

}
