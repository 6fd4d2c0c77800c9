package com.pspdfkit.instant.internal.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView;

/**
 * AnnotationView that differs from {@link RenderedAnnotationView} in that it shows you loading
 * information if the annotation's appearance stream rendering depends on a remote asset.
 */
public class InstantAssetAnnotationView extends RenderedAnnotationView
    implements InstantAssetAnnotationResource.OnAssetLoadedListener {

  /** Delay before the UI state is updated. */
  private static final int UI_STATE_UPDATE_DELAY_MS = 300;

  /** The size of the error text. */
  private static final int ERROR_TEXT_SIZE_DP = 24;

  // Background color used while the progress bar or error view is visible.
  @ColorInt
  private final int statusBackgroundColor =
      ThemeUtils.getThemeColor(getContext(), R.attr.pspdf__backgroundColor, R.color.pspdf__color_white);

  // Annotation resource associated with this view.
  @Nullable private InstantAssetAnnotationResource annotationResource;

  // Progress bar shown when the resource is downloading.
  @Nullable private ProgressBar progressBar;

  // Error view shown when the resource download fails.
  @Nullable private TextView errorView;

  /**
   * Holds the one pending delayed UI change so a newer state can cancel it; only one such update
   * is ever scheduled at a time.
   */
  @Nullable private Runnable updateUiStateRunnable;

  public InstantAssetAnnotationView(
      @NonNull final Context context,
      @NonNull final PdfConfiguration configuration,
      @NonNull final PdfDocument document) {
    super(context, configuration, document);
  }

  @Override
  public void setAnnotation(@NonNull final com.pspdfkit.annotations.Annotation annotation) {
    // Rebinding the same annotation is skipped, so the listener registration and pending UI state
    // for it stay as they are.
    if (annotation.equals(getAnnotation())) {
      // Only if this is a different annotation we need to do a full reconfigure.
      return;
    }
    super.setAnnotation(annotation);
    // Refresh related annotation resource.
    refreshAnnotationResource();
  }

  @Override
  public void refresh() {
    refreshAnnotationResource();
    super.refresh();
  }

  private void refreshAnnotationResource() {
    final com.pspdfkit.annotations.Annotation annotation = getAnnotation();
    if (annotation == null) {
      return;
    }

    // Only asset-backed resources get loading UI; for any other resource the view behaves like a
    // plain rendered annotation view.
    final AnnotationResource resource = annotation.getInternal().getAnnotationResource();
    if (resource instanceof InstantAssetAnnotationResource) {
      annotationResource = (InstantAssetAnnotationResource) resource;
      // The listener is added for downloading, not-loaded and error states so that a later
      // download start, failure or finish updates this view; a loaded asset needs no listener.
      switch (annotationResource.getAssetLoadState()) {
        case DOWNLOADING:
          annotationResource.addOnResourceLoadedListener(this);
          updateUiStateDelayed(this::showProgressBar);
          break;
        case NOT_LOADED:
        case ERROR:
          annotationResource.addOnResourceLoadedListener(this);
          updateUiStateDelayed(this::showErrorView);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAssetDownloadStarted(@NonNull InstantAssetAnnotationResource annotationResource) {
    updateUiStateDelayed(this::showProgressBar);
  }

  @Override
  public void onAssetDownloadFailed(
      @NonNull InstantAssetAnnotationResource annotationResource, @NonNull InstantException ex) {
    updateUiStateDelayed(this::showErrorView);
  }

  /**
   * The finish callback may come off the main thread, so the listener removal and the re-render
   * are posted to it.
   */
  @Override
  public void onAssetDownloadFinished(@NonNull InstantAssetAnnotationResource annotationResource) {
    Modules.getThreading()
        .runOnTheMainThread(
            () -> {
              // This is null once the view has been recycled, so a late finish callback does
              // nothing.
              if (this.annotationResource != null) {
                this.annotationResource.removeOnResourceLoadedListener(this);
                refresh();
              }
            });
  }

  /**
   * A bitmap rendered before the asset has loaded is dropped, so the progress or error placeholder
   * is not replaced by an incomplete appearance.
   */
  @Override
  @UiThread
  protected void onRenderedBitmapReady(@NonNull final Bitmap bitmap) {
    // Check whether resource has finished loading. If yes, apply bitmap.
    if (annotationResource != null && !annotationResource.isLoaded()) {
      return;
    }
    // Apply bitmap.
    super.onRenderedBitmapReady(bitmap);

    if (annotationResource != null) {
      annotationResource.removeOnResourceLoadedListener(this);
    }

    // Cancelling the pending update first stops a delayed progress or error view from covering the
    // bitmap that was just applied.
    removeScheduledUiStateUpdate();
    hideProgressBar();
    hideErrorView();
  }

  @Override
  public void recycle() {
    // Detaching the listener and cancelling pending updates means a recycled view that is reused
    // for another annotation gets no state from the previous one.
    super.recycle();
    if (annotationResource != null) {
      // Unregister previous annotation resource listener if it exists.
      annotationResource.removeOnResourceLoadedListener(this);
      annotationResource = null;
    }

    // Remove any callbacks for pending UI state updates.
    removeScheduledUiStateUpdate();
    hideProgressBar();
    hideErrorView();
  }

  /** Show progress bar and hide error view. */
  private void showProgressBar() {
    hideErrorView();
    if (progressBar == null) {
      progressBar = new ProgressBar(getContext());
      progressBar.setIndeterminate(true);
      addView(
          progressBar,
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.CENTER));
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
    refreshBackgroundColor();
  }

  /** Hide progress bar. */
  private void hideProgressBar() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
    refreshBackgroundColor();
  }

  /** Show error view and hide progress bar. */
  private void showErrorView() {
    hideProgressBar();

    if (errorView == null) {
      errorView = new TextView(getContext());
      errorView.setText("\u2715");
      errorView.setTextColor(
          ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null));
      // The dp value is converted to pixels and then passed to setTextSize with the pixel unit, so
      // density is applied only once.
      errorView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(getContext(), ERROR_TEXT_SIZE_DP));
      errorView.setGravity(Gravity.CENTER);
      addView(
          errorView,
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.CENTER));
    } else {
      errorView.setVisibility(View.VISIBLE);
    }
    refreshBackgroundColor();
  }

  /** Hide error view. */
  private void hideErrorView() {
    if (errorView != null) {
      errorView.setVisibility(View.GONE);
    }
    refreshBackgroundColor();
  }

  /**
   * The themed background is shown only while a status view is visible; otherwise it is cleared so
   * the rendered annotation shows through.
   */
  private void refreshBackgroundColor() {
    if ((errorView != null && errorView.getVisibility() == View.VISIBLE) ||
        (progressBar != null && progressBar.getVisibility() == View.VISIBLE)) {
      setBackgroundColor(statusBackgroundColor);
    } else {
      setBackground(null);
    }
  }

  private void removeScheduledUiStateUpdate() {
    if (updateUiStateRunnable != null) {
      removeCallbacks(updateUiStateRunnable);
      updateUiStateRunnable = null;
    }
  }

  /**
   * The 300 ms delay keeps fast transitions from briefly flashing a progress or error view; each
   * call replaces any update still pending.
   */
  private void updateUiStateDelayed(@NonNull final Runnable uiUpdateAction) {
    removeScheduledUiStateUpdate();
    updateUiStateRunnable = uiUpdateAction;
    postDelayed(uiUpdateAction, UI_STATE_UPDATE_DELAY_MS);
  }
}
