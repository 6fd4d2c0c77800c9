/*
 * Holds one PdfConfiguration value as a fixed set of final fields, one per property, filled once
 * by the package-private constructor and read back through overriding getters. The constructor
 * rejects null for every reference-typed property except the four marked @Nullable, throwing
 * NullPointerException named after the first null argument it meets. equals, hashCode and toString
 * walk the same properties in the same declaration order. equals accepts any PdfConfiguration and
 * reads the other side only through its getters. Collections and other objects are stored and
 * returned as the very references the constructor received, so no copy sits between a caller and
 * these fields.
 */
package com.pspdfkit.configuration;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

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
 * Abstract and package-private, so it cannot be created with new and only code in this package can
 * extend it; a concrete subclass obtains instances by calling the constructor below. Each getter
 * here overrides a PdfConfiguration method and returns exactly one stored field, with no
 * computation or defaulting.
 */
abstract class $AutoValue_PdfConfiguration extends PdfConfiguration {

  private final PageScrollDirection getScrollDirection;

  private final PageScrollMode getScrollMode;

  private final PageFitMode getFitMode;

  private final PageLayoutMode getLayoutMode;

  private final ThemeMode getThemeMode;

  private final boolean isFirstPageAlwaysSingle;

  private final boolean showGapBetweenPages;

  private final boolean isScrollbarsEnabled;

  private final int getBackgroundColor;

  private final @Nullable Integer getLoadingProgressDrawable;

  /**
   * Stored exactly as passed; no range check is made here, so zero or negative values reach
   * whatever code reads this configuration.
   */
  private final int getMemoryCacheSize;

  private final boolean isInvertColors;

  private final boolean isToGrayscale;

  /**
   * Compared in equals through Float.floatToIntBits rather than ==, so a NaN start scale equals
   * another NaN, while 0.0f and -0.0f count as different values.
   */
  private final float getStartZoomScale;

  /**
   * No ordering against getStartZoomScale is enforced here; the constructor stores any pair of
   * floats it receives.
   */
  private final float getMaxZoomScale;

  private final boolean shouldZoomOutBounce;

  private final boolean isTextSelectionEnabled;

  private final boolean isFormEditingEnabled;

  private final boolean isAutoSelectNextFormElementEnabled;

  private final boolean isFormElementDateAndTimePickerEnabled;

  private final boolean isAnnotationEditingEnabled;

  private final boolean isAnnotationRotationEnabled;

  private final boolean isContentEditingEnabled;

  private final boolean isMeasurementsEnabled;

  private final boolean isAnnotationLimitedToPageBounds;

  /**
   * List.equals and List.hashCode are order-sensitive, so a configuration holding [A, B] differs
   * from one holding [B, A] even though the same types are present.
   */
  private final List<AnnotationType> getEditableAnnotationTypes;

  /**
   * Same order-sensitive comparison as the editable types list: identical tools in another order
   * give an unequal configuration and, almost surely, another hash.
   */
  private final List<AnnotationTool> getEnabledAnnotationTools;

  private final boolean getSelectedAnnotationResizeEnabled;

  private final boolean getSelectedAnnotationResizeGuidesEnabled;

  private final boolean getSelectedAnnotationFontScalingOnResizeEnabled;

  /**
   * A float compared bit for bit through Float.floatToIntBits, in both equals and hashCode, so the
   * two methods always agree on it.
   */
  private final float getResizeGuideSnapAllowance;

  private final List<Float> getGuideLineIntervals;

  private final boolean isAnnotationInspectorEnabled;

  /**
   * Declared with the concrete ArrayList type, so the getter hands back an ArrayList rather than a
   * List; equality still follows list rules, element by element in order.
   */
  private final ArrayList<AnnotationType> getExcludedAnnotationTypes;

  private final boolean isAutosaveEnabled;

  private final int getPagePadding;

  private final boolean isVideoPlaybackEnabled;

  private final boolean isPlayingMultipleMediaInstancesEnabled;

  private final boolean isLastViewedPageRestorationEnabled;

  private final boolean isAutomaticLinkGenerationEnabled;

  private final boolean isCopyPasteEnabled;

  /**
   * EnumSet equality is set equality, so the order in which features were added never affects
   * equals or hashCode, unlike the List-typed fields.
   */
  private final EnumSet<CopyPasteFeatures> getEnabledCopyPasteFeatures;

  private final boolean isUndoEnabled;

  private final boolean isRedoEnabled;

  private final AnnotationReplyFeatures getAnnotationReplyFeatures;

  /**
   * Null and a set count are distinct states. Integer.equals compares values, so two separately
   * boxed Integers holding the same number still make the configurations equal.
   */
  private final @Nullable Integer getFixedLowResRenderPixelCount;

  private final boolean isMultithreadedRenderingEnabled;

  private final SignaturePickerOrientation getSignaturePickerOrientation;

  private final SignatureSavingStrategy getSignatureSavingStrategy;

  /**
   * May be null; equals compares Strings by content, and a null here only matches a null on the
   * other side.
   */
  private final @Nullable String getDefaultSigner;

  private final SignatureColorOptions getSignatureColorOptions;

  private final List<SignatureCreationMode> getSignatureCreationModes;

  private final SignatureCertificateSelectionMode getSignatureCertificateSelectionMode;

  /**
   * May be null; compared with the null-aware branch in equals and hashed as 0 when absent.
   */
  private final @Nullable SignatureAppearance getSignatureAppearance;

  private final boolean isNoteAnnotationNoZoomHandlingEnabled;

  private final boolean isJavaScriptEnabled;

  private final boolean isTextSelectionPopupToolbarEnabled;

  /**
   * Another EnumSet: compared as a set, with an order-free hash.
   */
  private final EnumSet<ShareFeatures> getEnabledShareFeatures;

  private final boolean allowMultipleBookmarksPerPage;

  private final boolean scrollOnEdgeTapEnabled;

  private final boolean animateScrollOnEdgeTaps;

  /**
   * An int stored without a range check; it enters the hash directly as its own value.
   */
  private final int scrollOnEdgeTapMargin;

  private final boolean isMagnifierEnabled;

  private final boolean showSignHereOverlay;

  private final boolean showNoteEditorForNewNoteAnnotations;

  /**
   * Takes one positional argument per property, in field order. Because many neighbouring
   * parameters share a type, two booleans or two ints passed in swapped order compile without
   * error and silently change the configuration. Nothing is copied: each object argument is stored
   * as given, so later changes a caller makes to a passed list or set show through the getters,
   * equals and hashCode.
   */
  $AutoValue_PdfConfiguration(
      PageScrollDirection getScrollDirection,
      PageScrollMode getScrollMode,
      PageFitMode getFitMode,
      PageLayoutMode getLayoutMode,
      ThemeMode getThemeMode,
      boolean isFirstPageAlwaysSingle,
      boolean showGapBetweenPages,
      boolean isScrollbarsEnabled,
      int getBackgroundColor,
      @Nullable Integer getLoadingProgressDrawable,
      int getMemoryCacheSize,
      boolean isInvertColors,
      boolean isToGrayscale,
      float getStartZoomScale,
      float getMaxZoomScale,
      boolean shouldZoomOutBounce,
      boolean isTextSelectionEnabled,
      boolean isFormEditingEnabled,
      boolean isAutoSelectNextFormElementEnabled,
      boolean isFormElementDateAndTimePickerEnabled,
      boolean isAnnotationEditingEnabled,
      boolean isAnnotationRotationEnabled,
      boolean isContentEditingEnabled,
      boolean isMeasurementsEnabled,
      boolean isAnnotationLimitedToPageBounds,
      List<AnnotationType> getEditableAnnotationTypes,
      List<AnnotationTool> getEnabledAnnotationTools,
      boolean getSelectedAnnotationResizeEnabled,
      boolean getSelectedAnnotationResizeGuidesEnabled,
      boolean getSelectedAnnotationFontScalingOnResizeEnabled,
      float getResizeGuideSnapAllowance,
      List<Float> getGuideLineIntervals,
      boolean isAnnotationInspectorEnabled,
      ArrayList<AnnotationType> getExcludedAnnotationTypes,
      boolean isAutosaveEnabled,
      int getPagePadding,
      boolean isVideoPlaybackEnabled,
      boolean isPlayingMultipleMediaInstancesEnabled,
      boolean isLastViewedPageRestorationEnabled,
      boolean isAutomaticLinkGenerationEnabled,
      boolean isCopyPasteEnabled,
      EnumSet<CopyPasteFeatures> getEnabledCopyPasteFeatures,
      boolean isUndoEnabled,
      boolean isRedoEnabled,
      AnnotationReplyFeatures getAnnotationReplyFeatures,
      @Nullable Integer getFixedLowResRenderPixelCount,
      boolean isMultithreadedRenderingEnabled,
      SignaturePickerOrientation getSignaturePickerOrientation,
      SignatureSavingStrategy getSignatureSavingStrategy,
      @Nullable String getDefaultSigner,
      SignatureColorOptions getSignatureColorOptions,
      List<SignatureCreationMode> getSignatureCreationModes,
      SignatureCertificateSelectionMode getSignatureCertificateSelectionMode,
      @Nullable SignatureAppearance getSignatureAppearance,
      boolean isNoteAnnotationNoZoomHandlingEnabled,
      boolean isJavaScriptEnabled,
      boolean isTextSelectionPopupToolbarEnabled,
      EnumSet<ShareFeatures> getEnabledShareFeatures,
      boolean allowMultipleBookmarksPerPage,
      boolean scrollOnEdgeTapEnabled,
      boolean animateScrollOnEdgeTaps,
      int scrollOnEdgeTapMargin,
      boolean isMagnifierEnabled,
      boolean showSignHereOverlay,
      boolean showNoteEditorForNewNoteAnnotations) {
    // Null checks run in parameter order and stop at the first failure: if both getScrollMode and
    // getFitMode are null the message is "Null getScrollMode". A throw means no instance exists,
    // so the fields already assigned are never observed.
    if (getScrollDirection == null) {
      throw new NullPointerException("Null getScrollDirection");
    }
    this.getScrollDirection = getScrollDirection;
    if (getScrollMode == null) {
      throw new NullPointerException("Null getScrollMode");
    }
    this.getScrollMode = getScrollMode;
    if (getFitMode == null) {
      throw new NullPointerException("Null getFitMode");
    }
    this.getFitMode = getFitMode;
    if (getLayoutMode == null) {
      throw new NullPointerException("Null getLayoutMode");
    }
    this.getLayoutMode = getLayoutMode;
    if (getThemeMode == null) {
      throw new NullPointerException("Null getThemeMode");
    }
    this.getThemeMode = getThemeMode;
    // Primitive arguments cannot be null and are assigned with no check of range or consistency.
    this.isFirstPageAlwaysSingle = isFirstPageAlwaysSingle;
    this.showGapBetweenPages = showGapBetweenPages;
    this.isScrollbarsEnabled = isScrollbarsEnabled;
    this.getBackgroundColor = getBackgroundColor;
    // One of the four @Nullable properties: null is stored as-is and the constructor goes on.
    this.getLoadingProgressDrawable = getLoadingProgressDrawable;
    this.getMemoryCacheSize = getMemoryCacheSize;
    this.isInvertColors = isInvertColors;
    this.isToGrayscale = isToGrayscale;
    this.getStartZoomScale = getStartZoomScale;
    this.getMaxZoomScale = getMaxZoomScale;
    this.shouldZoomOutBounce = shouldZoomOutBounce;
    this.isTextSelectionEnabled = isTextSelectionEnabled;
    this.isFormEditingEnabled = isFormEditingEnabled;
    this.isAutoSelectNextFormElementEnabled = isAutoSelectNextFormElementEnabled;
    this.isFormElementDateAndTimePickerEnabled = isFormElementDateAndTimePickerEnabled;
    this.isAnnotationEditingEnabled = isAnnotationEditingEnabled;
    this.isAnnotationRotationEnabled = isAnnotationRotationEnabled;
    this.isContentEditingEnabled = isContentEditingEnabled;
    this.isMeasurementsEnabled = isMeasurementsEnabled;
    this.isAnnotationLimitedToPageBounds = isAnnotationLimitedToPageBounds;
    // Only null is rejected; an empty list is accepted and stored as is.
    if (getEditableAnnotationTypes == null) {
      throw new NullPointerException("Null getEditableAnnotationTypes");
    }
    this.getEditableAnnotationTypes = getEditableAnnotationTypes;
    if (getEnabledAnnotationTools == null) {
      throw new NullPointerException("Null getEnabledAnnotationTools");
    }
    this.getEnabledAnnotationTools = getEnabledAnnotationTools;
    this.getSelectedAnnotationResizeEnabled = getSelectedAnnotationResizeEnabled;
    this.getSelectedAnnotationResizeGuidesEnabled = getSelectedAnnotationResizeGuidesEnabled;
    this.getSelectedAnnotationFontScalingOnResizeEnabled =
        getSelectedAnnotationFontScalingOnResizeEnabled;
    this.getResizeGuideSnapAllowance = getResizeGuideSnapAllowance;
    if (getGuideLineIntervals == null) {
      throw new NullPointerException("Null getGuideLineIntervals");
    }
    this.getGuideLineIntervals = getGuideLineIntervals;
    this.isAnnotationInspectorEnabled = isAnnotationInspectorEnabled;
    // The check is on the ArrayList reference only; its elements are not inspected, so a null
    // element inside the list passes.
    if (getExcludedAnnotationTypes == null) {
      throw new NullPointerException("Null getExcludedAnnotationTypes");
    }
    this.getExcludedAnnotationTypes = getExcludedAnnotationTypes;
    this.isAutosaveEnabled = isAutosaveEnabled;
    this.getPagePadding = getPagePadding;
    this.isVideoPlaybackEnabled = isVideoPlaybackEnabled;
    this.isPlayingMultipleMediaInstancesEnabled = isPlayingMultipleMediaInstancesEnabled;
    this.isLastViewedPageRestorationEnabled = isLastViewedPageRestorationEnabled;
    this.isAutomaticLinkGenerationEnabled = isAutomaticLinkGenerationEnabled;
    this.isCopyPasteEnabled = isCopyPasteEnabled;
    // An empty EnumSet is valid here; only a null set reference is refused.
    if (getEnabledCopyPasteFeatures == null) {
      throw new NullPointerException("Null getEnabledCopyPasteFeatures");
    }
    this.getEnabledCopyPasteFeatures = getEnabledCopyPasteFeatures;
    this.isUndoEnabled = isUndoEnabled;
    this.isRedoEnabled = isRedoEnabled;
    if (getAnnotationReplyFeatures == null) {
      throw new NullPointerException("Null getAnnotationReplyFeatures");
    }
    this.getAnnotationReplyFeatures = getAnnotationReplyFeatures;
    // @Nullable, so no check: null stays null and later counts as its own state in equals.
    this.getFixedLowResRenderPixelCount = getFixedLowResRenderPixelCount;
    this.isMultithreadedRenderingEnabled = isMultithreadedRenderingEnabled;
    if (getSignaturePickerOrientation == null) {
      throw new NullPointerException("Null getSignaturePickerOrientation");
    }
    this.getSignaturePickerOrientation = getSignaturePickerOrientation;
    if (getSignatureSavingStrategy == null) {
      throw new NullPointerException("Null getSignatureSavingStrategy");
    }
    this.getSignatureSavingStrategy = getSignatureSavingStrategy;
    // Accepted when null; getDefaultSigner then returns null to its callers.
    this.getDefaultSigner = getDefaultSigner;
    if (getSignatureColorOptions == null) {
      throw new NullPointerException("Null getSignatureColorOptions");
    }
    this.getSignatureColorOptions = getSignatureColorOptions;
    // Only null is refused; the one-to-three size range from the getter's @Size annotation is left
    // unchecked here.
    if (getSignatureCreationModes == null) {
      throw new NullPointerException("Null getSignatureCreationModes");
    }
    this.getSignatureCreationModes = getSignatureCreationModes;
    if (getSignatureCertificateSelectionMode == null) {
      throw new NullPointerException("Null getSignatureCertificateSelectionMode");
    }
    this.getSignatureCertificateSelectionMode = getSignatureCertificateSelectionMode;
    // The last @Nullable property, stored without a check.
    this.getSignatureAppearance = getSignatureAppearance;
    this.isNoteAnnotationNoZoomHandlingEnabled = isNoteAnnotationNoZoomHandlingEnabled;
    this.isJavaScriptEnabled = isJavaScriptEnabled;
    this.isTextSelectionPopupToolbarEnabled = isTextSelectionPopupToolbarEnabled;
    // The final null check; all later arguments are primitives and are assigned directly.
    if (getEnabledShareFeatures == null) {
      throw new NullPointerException("Null getEnabledShareFeatures");
    }
    this.getEnabledShareFeatures = getEnabledShareFeatures;
    this.allowMultipleBookmarksPerPage = allowMultipleBookmarksPerPage;
    this.scrollOnEdgeTapEnabled = scrollOnEdgeTapEnabled;
    this.animateScrollOnEdgeTaps = animateScrollOnEdgeTaps;
    this.scrollOnEdgeTapMargin = scrollOnEdgeTapMargin;
    this.isMagnifierEnabled = isMagnifierEnabled;
    this.showSignHereOverlay = showSignHereOverlay;
    this.showNoteEditorForNewNoteAnnotations = showNoteEditorForNewNoteAnnotations;
  }

  /**
   * Never returns null, since the constructor threw for a null scroll direction.
   */
  @Override
  public PageScrollDirection getScrollDirection() {
    return getScrollDirection;
  }

  @Override
  public PageScrollMode getScrollMode() {
    return getScrollMode;
  }

  @Override
  public PageFitMode getFitMode() {
    return getFitMode;
  }

  @Override
  public PageLayoutMode getLayoutMode() {
    return getLayoutMode;
  }

  @Override
  public ThemeMode getThemeMode() {
    return getThemeMode;
  }

  @Override
  public boolean isFirstPageAlwaysSingle() {
    return isFirstPageAlwaysSingle;
  }

  @Override
  public boolean showGapBetweenPages() {
    return showGapBetweenPages;
  }

  @Override
  public boolean isScrollbarsEnabled() {
    return isScrollbarsEnabled;
  }

  @Override
  @ColorInt
  public int getBackgroundColor() {
    return getBackgroundColor;
  }

  /**
   * Returns null when no drawable was given; unboxing the result into an int without a null test
   * throws NullPointerException.
   */
  @Override
  @DrawableRes
  public @Nullable Integer getLoadingProgressDrawable() {
    return getLoadingProgressDrawable;
  }

  @Override
  public int getMemoryCacheSize() {
    return getMemoryCacheSize;
  }

  @Override
  public boolean isInvertColors() {
    return isInvertColors;
  }

  @Override
  public boolean isToGrayscale() {
    return isToGrayscale;
  }

  /**
   * Returns the float exactly as stored, with no clamping against getMaxZoomScale.
   */
  @Override
  public float getStartZoomScale() {
    return getStartZoomScale;
  }

  @Override
  public float getMaxZoomScale() {
    return getMaxZoomScale;
  }

  @Override
  public boolean shouldZoomOutBounce() {
    return shouldZoomOutBounce;
  }

  @Override
  public boolean isTextSelectionEnabled() {
    return isTextSelectionEnabled;
  }

  @Override
  public boolean isFormEditingEnabled() {
    return isFormEditingEnabled;
  }

  @Override
  public boolean isAutoSelectNextFormElementEnabled() {
    return isAutoSelectNextFormElementEnabled;
  }

  @Override
  public boolean isFormElementDateAndTimePickerEnabled() {
    return isFormElementDateAndTimePickerEnabled;
  }

  @Override
  public boolean isAnnotationEditingEnabled() {
    return isAnnotationEditingEnabled;
  }

  @Override
  public boolean isAnnotationRotationEnabled() {
    return isAnnotationRotationEnabled;
  }

  @Override
  public boolean isContentEditingEnabled() {
    return isContentEditingEnabled;
  }

  @Override
  public boolean isMeasurementsEnabled() {
    return isMeasurementsEnabled;
  }

  @Override
  public boolean isAnnotationLimitedToPageBounds() {
    return isAnnotationLimitedToPageBounds;
  }

  /**
   * Returns the stored list itself rather than a copy; changing its contents alters this
   * configuration's equals and hashCode results afterwards.
   */
  @Override
  public @NonNull List<AnnotationType> getEditableAnnotationTypes() {
    return getEditableAnnotationTypes;
  }

  @Override
  public List<AnnotationTool> getEnabledAnnotationTools() {
    return getEnabledAnnotationTools;
  }

  @Override
  public boolean getSelectedAnnotationResizeEnabled() {
    return getSelectedAnnotationResizeEnabled;
  }

  @Override
  public boolean getSelectedAnnotationResizeGuidesEnabled() {
    return getSelectedAnnotationResizeGuidesEnabled;
  }

  @Override
  public boolean getSelectedAnnotationFontScalingOnResizeEnabled() {
    return getSelectedAnnotationFontScalingOnResizeEnabled;
  }

  @Override
  public float getResizeGuideSnapAllowance() {
    return getResizeGuideSnapAllowance;
  }

  @Override
  @Size(min=2, multiple=2)
  public List<Float> getGuideLineIntervals() {
    return getGuideLineIntervals;
  }

  @Override
  public boolean isAnnotationInspectorEnabled() {
    return isAnnotationInspectorEnabled;
  }

  /**
   * Returns the same ArrayList instance the constructor received, never a copy.
   */
  @Override
  public @NonNull ArrayList<AnnotationType> getExcludedAnnotationTypes() {
    return getExcludedAnnotationTypes;
  }

  @Override
  public boolean isAutosaveEnabled() {
    return isAutosaveEnabled;
  }

  @Override
  public int getPagePadding() {
    return getPagePadding;
  }

  @Override
  public boolean isVideoPlaybackEnabled() {
    return isVideoPlaybackEnabled;
  }

  @Override
  public boolean isPlayingMultipleMediaInstancesEnabled() {
    return isPlayingMultipleMediaInstancesEnabled;
  }

  @Override
  public boolean isLastViewedPageRestorationEnabled() {
    return isLastViewedPageRestorationEnabled;
  }

  @Override
  public boolean isAutomaticLinkGenerationEnabled() {
    return isAutomaticLinkGenerationEnabled;
  }

  @Override
  public boolean isCopyPasteEnabled() {
    return isCopyPasteEnabled;
  }

  /**
   * Returns the stored EnumSet; like the lists, mutations through it change this configuration's
   * hash.
   */
  @Override
  public EnumSet<CopyPasteFeatures> getEnabledCopyPasteFeatures() {
    return getEnabledCopyPasteFeatures;
  }

  @Override
  public boolean isUndoEnabled() {
    return isUndoEnabled;
  }

  @Override
  public boolean isRedoEnabled() {
    return isRedoEnabled;
  }

  @Override
  public @NonNull AnnotationReplyFeatures getAnnotationReplyFeatures() {
    return getAnnotationReplyFeatures;
  }

  /**
   * May return null, meaning no fixed count was set.
   */
  @Override
  public @Nullable Integer getFixedLowResRenderPixelCount() {
    return getFixedLowResRenderPixelCount;
  }

  @Override
  public boolean isMultithreadedRenderingEnabled() {
    return isMultithreadedRenderingEnabled;
  }

  @Override
  public @NonNull SignaturePickerOrientation getSignaturePickerOrientation() {
    return getSignaturePickerOrientation;
  }

  @Override
  public @NonNull SignatureSavingStrategy getSignatureSavingStrategy() {
    return getSignatureSavingStrategy;
  }

  /**
   * May return null; callers needing a name must test for it first.
   */
  @Override
  public @Nullable String getDefaultSigner() {
    return getDefaultSigner;
  }

  @Override
  public @NonNull SignatureColorOptions getSignatureColorOptions() {
    return getSignatureColorOptions;
  }

  /**
   * The list may still be empty or longer than three, since only null was rejected on
   * construction.
   */
  @Override
  @Size(min=1, max=3)
  public @NonNull List<SignatureCreationMode> getSignatureCreationModes() {
    return getSignatureCreationModes;
  }

  @Override
  public @NonNull SignatureCertificateSelectionMode getSignatureCertificateSelectionMode() {
    return getSignatureCertificateSelectionMode;
  }

  /**
   * Returns null when no appearance was passed to the constructor.
   */
  @Override
  public @Nullable SignatureAppearance getSignatureAppearance() {
    return getSignatureAppearance;
  }

  @Override
  public boolean isNoteAnnotationNoZoomHandlingEnabled() {
    return isNoteAnnotationNoZoomHandlingEnabled;
  }

  @Override
  public boolean isJavaScriptEnabled() {
    return isJavaScriptEnabled;
  }

  @Override
  public boolean isTextSelectionPopupToolbarEnabled() {
    return isTextSelectionPopupToolbarEnabled;
  }

  /**
   * Never null; the set returned is the one stored at construction.
   */
  @Override
  public @NonNull EnumSet<ShareFeatures> getEnabledShareFeatures() {
    return getEnabledShareFeatures;
  }

  @Override
  public boolean allowMultipleBookmarksPerPage() {
    return allowMultipleBookmarksPerPage;
  }

  @Override
  public boolean scrollOnEdgeTapEnabled() {
    return scrollOnEdgeTapEnabled;
  }

  @Override
  public boolean animateScrollOnEdgeTaps() {
    return animateScrollOnEdgeTaps;
  }

  /**
   * Returns the margin exactly as passed, whatever its sign or size.
   */
  @Override
  public int scrollOnEdgeTapMargin() {
    return scrollOnEdgeTapMargin;
  }

  @Override
  public boolean isMagnifierEnabled() {
    return isMagnifierEnabled;
  }

  @Override
  public boolean showSignHereOverlay() {
    return showSignHereOverlay;
  }

  @Override
  public boolean showNoteEditorForNewNoteAnnotations() {
    return showNoteEditorForNewNoteAnnotations;
  }

  @Override
  public String toString() {
    return "PdfConfiguration{"
         + "getScrollDirection=" + getScrollDirection + ", "
         + "getScrollMode=" + getScrollMode + ", "
         + "getFitMode=" + getFitMode + ", "
         + "getLayoutMode=" + getLayoutMode + ", "
         + "getThemeMode=" + getThemeMode + ", "
         + "isFirstPageAlwaysSingle=" + isFirstPageAlwaysSingle + ", "
         + "showGapBetweenPages=" + showGapBetweenPages + ", "
         + "isScrollbarsEnabled=" + isScrollbarsEnabled + ", "
         + "getBackgroundColor=" + getBackgroundColor + ", "
         + "getLoadingProgressDrawable=" + getLoadingProgressDrawable + ", "
         + "getMemoryCacheSize=" + getMemoryCacheSize + ", "
         + "isInvertColors=" + isInvertColors + ", "
         + "isToGrayscale=" + isToGrayscale + ", "
         + "getStartZoomScale=" + getStartZoomScale + ", "
         + "getMaxZoomScale=" + getMaxZoomScale + ", "
         + "shouldZoomOutBounce=" + shouldZoomOutBounce + ", "
         + "isTextSelectionEnabled=" + isTextSelectionEnabled + ", "
         + "isFormEditingEnabled=" + isFormEditingEnabled + ", "
         + "isAutoSelectNextFormElementEnabled=" + isAutoSelectNextFormElementEnabled + ", "
         + "isFormElementDateAndTimePickerEnabled=" + isFormElementDateAndTimePickerEnabled + ", "
         + "isAnnotationEditingEnabled=" + isAnnotationEditingEnabled + ", "
         + "isAnnotationRotationEnabled=" + isAnnotationRotationEnabled + ", "
         + "isContentEditingEnabled=" + isContentEditingEnabled + ", "
         + "isMeasurementsEnabled=" + isMeasurementsEnabled + ", "
         + "isAnnotationLimitedToPageBounds=" + isAnnotationLimitedToPageBounds + ", "
         + "getEditableAnnotationTypes=" + getEditableAnnotationTypes + ", "
         + "getEnabledAnnotationTools=" + getEnabledAnnotationTools + ", "
         + "getSelectedAnnotationResizeEnabled=" + getSelectedAnnotationResizeEnabled + ", "
         + "getSelectedAnnotationResizeGuidesEnabled=" + getSelectedAnnotationResizeGuidesEnabled + ", "
         + "getSelectedAnnotationFontScalingOnResizeEnabled=" + getSelectedAnnotationFontScalingOnResizeEnabled + ", "
         + "getResizeGuideSnapAllowance=" + getResizeGuideSnapAllowance + ", "
         + "getGuideLineIntervals=" + getGuideLineIntervals + ", "
         + "isAnnotationInspectorEnabled=" + isAnnotationInspectorEnabled + ", "
         + "getExcludedAnnotationTypes=" + getExcludedAnnotationTypes + ", "
         + "isAutosaveEnabled=" + isAutosaveEnabled + ", "
         + "getPagePadding=" + getPagePadding + ", "
         + "isVideoPlaybackEnabled=" + isVideoPlaybackEnabled + ", "
         + "isPlayingMultipleMediaInstancesEnabled=" + isPlayingMultipleMediaInstancesEnabled + ", "
         + "isLastViewedPageRestorationEnabled=" + isLastViewedPageRestorationEnabled + ", "
         + "isAutomaticLinkGenerationEnabled=" + isAutomaticLinkGenerationEnabled + ", "
         + "isCopyPasteEnabled=" + isCopyPasteEnabled + ", "
         + "getEnabledCopyPasteFeatures=" + getEnabledCopyPasteFeatures + ", "
         + "isUndoEnabled=" + isUndoEnabled + ", "
         + "isRedoEnabled=" + isRedoEnabled + ", "
         + "getAnnotationReplyFeatures=" + getAnnotationReplyFeatures + ", "
         + "getFixedLowResRenderPixelCount=" + getFixedLowResRenderPixelCount + ", "
         + "isMultithreadedRenderingEnabled=" + isMultithreadedRenderingEnabled + ", "
         + "getSignaturePickerOrientation=" + getSignaturePickerOrientation + ", "
         + "getSignatureSavingStrategy=" + getSignatureSavingStrategy + ", "
         + "getDefaultSigner=" + getDefaultSigner + ", "
         + "getSignatureColorOptions=" + getSignatureColorOptions + ", "
         + "getSignatureCreationModes=" + getSignatureCreationModes + ", "
         + "getSignatureCertificateSelectionMode=" + getSignatureCertificateSelectionMode + ", "
         + "getSignatureAppearance=" + getSignatureAppearance + ", "
         + "isNoteAnnotationNoZoomHandlingEnabled=" + isNoteAnnotationNoZoomHandlingEnabled + ", "
         + "isJavaScriptEnabled=" + isJavaScriptEnabled + ", "
         + "isTextSelectionPopupToolbarEnabled=" + isTextSelectionPopupToolbarEnabled + ", "
         + "getEnabledShareFeatures=" + getEnabledShareFeatures + ", "
         + "allowMultipleBookmarksPerPage=" + allowMultipleBookmarksPerPage + ", "
         + "scrollOnEdgeTapEnabled=" + scrollOnEdgeTapEnabled + ", "
         + "animateScrollOnEdgeTaps=" + animateScrollOnEdgeTaps + ", "
         + "scrollOnEdgeTapMargin=" + scrollOnEdgeTapMargin + ", "
         + "isMagnifierEnabled=" + isMagnifierEnabled + ", "
         + "showSignHereOverlay=" + showSignHereOverlay + ", "
         + "showNoteEditorForNewNoteAnnotations=" + showNoteEditorForNewNoteAnnotations
        + "}";
  }

  /**
   * Accepts any PdfConfiguration, not only this class, and reads the other object solely through
   * its getters, so its fields are never touched directly. The property order matches hashCode,
   * which keeps the two easy to check side by side.
   */
  @Override
  public boolean equals(Object o) {
    // Identity shortcut: the same object is equal to itself without comparing any property.
    if (o == this) {
      return true;
    }
    // instanceof yields false for null, so equals(null) skips the comparisons and returns false.
    if (o instanceof PdfConfiguration) {
      PdfConfiguration that = (PdfConfiguration) o;
      // The && chain stops at the first differing property. Non-null reference fields are
      // dereferenced on this side directly, while the four @Nullable ones use a null-aware
      // ternary. Floats go through Float.floatToIntBits to match hashCode: NaN equals NaN, but
      // 0.0f differs from -0.0f.
      return this.getScrollDirection.equals(that.getScrollDirection())
          && this.getScrollMode.equals(that.getScrollMode())
          && this.getFitMode.equals(that.getFitMode())
          && this.getLayoutMode.equals(that.getLayoutMode())
          && this.getThemeMode.equals(that.getThemeMode())
          && this.isFirstPageAlwaysSingle == that.isFirstPageAlwaysSingle()
          && this.showGapBetweenPages == that.showGapBetweenPages()
          && this.isScrollbarsEnabled == that.isScrollbarsEnabled()
          && this.getBackgroundColor == that.getBackgroundColor()
          && (this.getLoadingProgressDrawable == null ? that.getLoadingProgressDrawable() == null : this.getLoadingProgressDrawable.equals(that.getLoadingProgressDrawable()))
          && this.getMemoryCacheSize == that.getMemoryCacheSize()
          && this.isInvertColors == that.isInvertColors()
          && this.isToGrayscale == that.isToGrayscale()
          && Float.floatToIntBits(this.getStartZoomScale) == Float.floatToIntBits(that.getStartZoomScale())
          && Float.floatToIntBits(this.getMaxZoomScale) == Float.floatToIntBits(that.getMaxZoomScale())
          && this.shouldZoomOutBounce == that.shouldZoomOutBounce()
          && this.isTextSelectionEnabled == that.isTextSelectionEnabled()
          && this.isFormEditingEnabled == that.isFormEditingEnabled()
          && this.isAutoSelectNextFormElementEnabled == that.isAutoSelectNextFormElementEnabled()
          && this.isFormElementDateAndTimePickerEnabled == that.isFormElementDateAndTimePickerEnabled()
          && this.isAnnotationEditingEnabled == that.isAnnotationEditingEnabled()
          && this.isAnnotationRotationEnabled == that.isAnnotationRotationEnabled()
          && this.isContentEditingEnabled == that.isContentEditingEnabled()
          && this.isMeasurementsEnabled == that.isMeasurementsEnabled()
          && this.isAnnotationLimitedToPageBounds == that.isAnnotationLimitedToPageBounds()
          && this.getEditableAnnotationTypes.equals(that.getEditableAnnotationTypes())
          && this.getEnabledAnnotationTools.equals(that.getEnabledAnnotationTools())
          && this.getSelectedAnnotationResizeEnabled == that.getSelectedAnnotationResizeEnabled()
          && this.getSelectedAnnotationResizeGuidesEnabled == that.getSelectedAnnotationResizeGuidesEnabled()
          && this.getSelectedAnnotationFontScalingOnResizeEnabled == that.getSelectedAnnotationFontScalingOnResizeEnabled()
          && Float.floatToIntBits(this.getResizeGuideSnapAllowance) == Float.floatToIntBits(that.getResizeGuideSnapAllowance())
          && this.getGuideLineIntervals.equals(that.getGuideLineIntervals())
          && this.isAnnotationInspectorEnabled == that.isAnnotationInspectorEnabled()
          && this.getExcludedAnnotationTypes.equals(that.getExcludedAnnotationTypes())
          && this.isAutosaveEnabled == that.isAutosaveEnabled()
          && this.getPagePadding == that.getPagePadding()
          && this.isVideoPlaybackEnabled == that.isVideoPlaybackEnabled()
          && this.isPlayingMultipleMediaInstancesEnabled == that.isPlayingMultipleMediaInstancesEnabled()
          && this.isLastViewedPageRestorationEnabled == that.isLastViewedPageRestorationEnabled()
          && this.isAutomaticLinkGenerationEnabled == that.isAutomaticLinkGenerationEnabled()
          && this.isCopyPasteEnabled == that.isCopyPasteEnabled()
          && this.getEnabledCopyPasteFeatures.equals(that.getEnabledCopyPasteFeatures())
          && this.isUndoEnabled == that.isUndoEnabled()
          && this.isRedoEnabled == that.isRedoEnabled()
          && this.getAnnotationReplyFeatures.equals(that.getAnnotationReplyFeatures())
          && (this.getFixedLowResRenderPixelCount == null ? that.getFixedLowResRenderPixelCount() == null : this.getFixedLowResRenderPixelCount.equals(that.getFixedLowResRenderPixelCount()))
          && this.isMultithreadedRenderingEnabled == that.isMultithreadedRenderingEnabled()
          && this.getSignaturePickerOrientation.equals(that.getSignaturePickerOrientation())
          && this.getSignatureSavingStrategy.equals(that.getSignatureSavingStrategy())
          && (this.getDefaultSigner == null ? that.getDefaultSigner() == null : this.getDefaultSigner.equals(that.getDefaultSigner()))
          && this.getSignatureColorOptions.equals(that.getSignatureColorOptions())
          && this.getSignatureCreationModes.equals(that.getSignatureCreationModes())
          && this.getSignatureCertificateSelectionMode.equals(that.getSignatureCertificateSelectionMode())
          && (this.getSignatureAppearance == null ? that.getSignatureAppearance() == null : this.getSignatureAppearance.equals(that.getSignatureAppearance()))
          && this.isNoteAnnotationNoZoomHandlingEnabled == that.isNoteAnnotationNoZoomHandlingEnabled()
          && this.isJavaScriptEnabled == that.isJavaScriptEnabled()
          && this.isTextSelectionPopupToolbarEnabled == that.isTextSelectionPopupToolbarEnabled()
          && this.getEnabledShareFeatures.equals(that.getEnabledShareFeatures())
          && this.allowMultipleBookmarksPerPage == that.allowMultipleBookmarksPerPage()
          && this.scrollOnEdgeTapEnabled == that.scrollOnEdgeTapEnabled()
          && this.animateScrollOnEdgeTaps == that.animateScrollOnEdgeTaps()
          && this.scrollOnEdgeTapMargin == that.scrollOnEdgeTapMargin()
          && this.isMagnifierEnabled == that.isMagnifierEnabled()
          && this.showSignHereOverlay == that.showSignHereOverlay()
          && this.showNoteEditorForNewNoteAnnotations == that.showNoteEditorForNewNoteAnnotations();
    }
    // Any other type, or null, is never equal to a configuration.
    return false;
  }

  /**
   * Folds every property in the order equals uses: for each one, the running value is multiplied
   * by 1000003 and the property's hash is XORed in. int overflow in the multiply wraps silently
   * and is part of the mixing, so field order changes the result.
   */
  @Override
  public int hashCode() {
    // Seed of 1; after the first multiply the running value is 1000003 before the scroll
    // direction's hash is XORed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.getScrollDirection.hashCode();
    h$ *= 1000003;
    h$ ^= this.getScrollMode.hashCode();
    h$ *= 1000003;
    h$ ^= this.getFitMode.hashCode();
    h$ *= 1000003;
    h$ ^= this.getLayoutMode.hashCode();
    h$ *= 1000003;
    h$ ^= this.getThemeMode.hashCode();
    h$ *= 1000003;
    // Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses. E.g. a
    // running value of 1 becomes 1000003 after the multiply and 1001100 after XOR with 1231.
    h$ ^= this.isFirstPageAlwaysSingle ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.showGapBetweenPages ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isScrollbarsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    // An int property is its own hash, so it is XORed in directly.
    h$ ^= this.getBackgroundColor;
    h$ *= 1000003;
    // A null @Nullable property contributes 0, matching equals treating two nulls as equal.
    h$ ^= (getLoadingProgressDrawable == null) ? 0 : this.getLoadingProgressDrawable.hashCode();
    h$ *= 1000003;
    h$ ^= this.getMemoryCacheSize;
    h$ *= 1000003;
    h$ ^= this.isInvertColors ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isToGrayscale ? 1231 : 1237;
    h$ *= 1000003;
    // Float.floatToIntBits here pairs with the same call in equals, so any two floats equals deems
    // equal also hash alike.
    h$ ^= Float.floatToIntBits(this.getStartZoomScale);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.getMaxZoomScale);
    h$ *= 1000003;
    h$ ^= this.shouldZoomOutBounce ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isTextSelectionEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isFormEditingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isAutoSelectNextFormElementEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isFormElementDateAndTimePickerEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isAnnotationEditingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isAnnotationRotationEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isContentEditingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isMeasurementsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isAnnotationLimitedToPageBounds ? 1231 : 1237;
    h$ *= 1000003;
    // List hashes depend on element order, in line with List.equals.
    h$ ^= this.getEditableAnnotationTypes.hashCode();
    h$ *= 1000003;
    h$ ^= this.getEnabledAnnotationTools.hashCode();
    h$ *= 1000003;
    h$ ^= this.getSelectedAnnotationResizeEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getSelectedAnnotationResizeGuidesEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getSelectedAnnotationFontScalingOnResizeEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.getResizeGuideSnapAllowance);
    h$ *= 1000003;
    h$ ^= this.getGuideLineIntervals.hashCode();
    h$ *= 1000003;
    h$ ^= this.isAnnotationInspectorEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getExcludedAnnotationTypes.hashCode();
    h$ *= 1000003;
    h$ ^= this.isAutosaveEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getPagePadding;
    h$ *= 1000003;
    h$ ^= this.isVideoPlaybackEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isPlayingMultipleMediaInstancesEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isLastViewedPageRestorationEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isAutomaticLinkGenerationEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isCopyPasteEnabled ? 1231 : 1237;
    h$ *= 1000003;
    // Set.hashCode is the sum of its elements' hashes, so this term ignores the order in which
    // features were added.
    h$ ^= this.getEnabledCopyPasteFeatures.hashCode();
    h$ *= 1000003;
    h$ ^= this.isUndoEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isRedoEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getAnnotationReplyFeatures.hashCode();
    h$ *= 1000003;
    h$ ^= (getFixedLowResRenderPixelCount == null) ? 0 : this.getFixedLowResRenderPixelCount.hashCode();
    h$ *= 1000003;
    h$ ^= this.isMultithreadedRenderingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getSignaturePickerOrientation.hashCode();
    h$ *= 1000003;
    h$ ^= this.getSignatureSavingStrategy.hashCode();
    h$ *= 1000003;
    h$ ^= (getDefaultSigner == null) ? 0 : this.getDefaultSigner.hashCode();
    h$ *= 1000003;
    h$ ^= this.getSignatureColorOptions.hashCode();
    h$ *= 1000003;
    h$ ^= this.getSignatureCreationModes.hashCode();
    h$ *= 1000003;
    h$ ^= this.getSignatureCertificateSelectionMode.hashCode();
    h$ *= 1000003;
    h$ ^= (getSignatureAppearance == null) ? 0 : this.getSignatureAppearance.hashCode();
    h$ *= 1000003;
    h$ ^= this.isNoteAnnotationNoZoomHandlingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isJavaScriptEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isTextSelectionPopupToolbarEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getEnabledShareFeatures.hashCode();
    h$ *= 1000003;
    h$ ^= this.allowMultipleBookmarksPerPage ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.scrollOnEdgeTapEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.animateScrollOnEdgeTaps ? 1231 : 1237;
    h$ *= 1000003;
    // The margin is XORed in as a plain int, like the other int properties.
    h$ ^= this.scrollOnEdgeTapMargin;
    h$ *= 1000003;
    h$ ^= this.isMagnifierEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.showSignHereOverlay ? 1231 : 1237;
    h$ *= 1000003;
    // The last property folded in. Every property compared in equals also feeds this hash, and
    // keeping both lists in step keeps equal configurations hashing alike.
    h$ ^= this.showNoteEditorForNewNoteAnnotations ? 1231 : 1237;
    return h$;
  }

}
