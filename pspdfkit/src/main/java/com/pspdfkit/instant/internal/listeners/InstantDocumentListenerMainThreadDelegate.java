/*
 * Forwards each event from the document to another listener by posting it to a Handler bound to
 * the main looper, so the wrapped listener always runs on the main thread whichever thread
 * reported the event. Each callback returns as soon as it has queued the call, and queued calls
 * run later in the order they were posted. Equality and hash code follow the wrapped listener, so
 * a wrapper matches either the bare listener or another wrapper around an equal listener.
 */
package com.pspdfkit.instant.internal.listeners;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.listeners.InstantDocumentListener;

/**
 * A decorator proxy for {@link InstantDocumentListener} which executes callbacks on the main
 * thread.
 */
public class InstantDocumentListenerMainThreadDelegate implements InstantDocumentListener {

  @NonNull private final InstantDocumentListener listener;

  /**
   * Bound to the main looper when the delegate is built, so the target thread does not depend on
   * which thread constructs it.
   */
  @NonNull private final Handler handler = new Handler(Looper.getMainLooper());

  public InstantDocumentListenerMainThreadDelegate(@NonNull final InstantDocumentListener listener) {
    this.listener = listener;
  }

  @Override
  public void onAuthenticationFailed(
      @NonNull final InstantPdfDocument instantDocument, @NonNull final InstantException ex) {
    // The lambda captures the arguments, and the wrapped listener sees them only after this method
    // has returned.
    handler.post(() -> listener.onAuthenticationFailed(instantDocument, ex));
  }

  @Override
  public void onAuthenticationFinished(
      @NonNull final InstantPdfDocument instantDocument,
      @NonNull final String renewedJwtToken) {
    handler.post(() -> listener.onAuthenticationFinished(instantDocument, renewedJwtToken));
  }

  @Override
  public void onSyncStarted(@NonNull final InstantPdfDocument instantDocument) {
    handler.post(() -> listener.onSyncStarted(instantDocument));
  }

  @Override
  public void onSyncError(
      @NonNull final InstantPdfDocument instantDocument, @NonNull final InstantException ex) {
    handler.post(() -> listener.onSyncError(instantDocument, ex));
  }

  @Override
  public void onSyncFinished(@NonNull final InstantPdfDocument instantDocument) {
    handler.post(() -> listener.onSyncFinished(instantDocument));
  }

  @Override
  public void onDocumentStateChanged(
      @NonNull final InstantPdfDocument instantDocument,
      @NonNull final InstantDocumentState instantDocumentState) {
    handler.post(() -> listener.onDocumentStateChanged(instantDocument, instantDocumentState));
  }

  @Override
  public void onDocumentCorrupted(@NonNull final InstantPdfDocument instantDocument) {
    handler.post(() -> listener.onDocumentCorrupted(instantDocument));
  }

  @Override
  public void onDocumentInvalidated(@NonNull final InstantPdfDocument instantDocument) {
    handler.post(() -> listener.onDocumentInvalidated(instantDocument));
  }

  @Override
  public int hashCode() {
    // Uses the wrapped listener's hash, which keeps hashCode consistent with equals, since equals
    // treats a wrapper and its listener as equal.
    return listener.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj instanceof InstantDocumentListenerMainThreadDelegate) {
      final InstantDocumentListenerMainThreadDelegate other =
          (InstantDocumentListenerMainThreadDelegate) obj;
      // Two wrappers are equal when the listeners they wrap are equal.
      return listener.equals(other.listener);
    } else if (obj instanceof InstantDocumentListener) {
      final InstantDocumentListener other = (InstantDocumentListener) obj;
      // Comparing against the bare listener lets a lookup with the unwrapped listener find this
      // wrapper.
      return listener.equals(other);
    }
    return false;
  }
}
