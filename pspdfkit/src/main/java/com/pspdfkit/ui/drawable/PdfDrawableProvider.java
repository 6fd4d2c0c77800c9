/*
 * Lets subclasses supply the drawables of a page, either synchronously or as an Observable built
 * on the same method. It keeps a list of observers, which the notify methods call when the
 * drawables change for all pages or for one page.
 */
package com.pspdfkit.ui.drawable;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PageObjectProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.core.Observable;

/**
 * Supplies drawables for pages and tells its observers when they change.
 */
public abstract class PdfDrawableProvider extends PageObjectProvider {

    /** Observers of a provider, told when its drawables change. */
    public interface DrawableProviderObserver {
        void onDrawablesChanged(@NonNull PdfDrawableProvider drawableProvider);

        void onDrawablesChanged(@NonNull PdfDrawableProvider drawableProvider, @IntRange(from = 0) int pageIndex);
    }

    /**
     * Iteration works on a snapshot, so an observer may unregister itself while it is being
     * notified.
     */
    @NonNull private final List<DrawableProviderObserver> observers = new CopyOnWriteArrayList<>();

    /** May be called on a background thread. */
    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);

    /** The drawables of the page, asked for when subscribed. */
    @NonNull
    public Observable<PdfDrawable> getDrawablesForPageAsync(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
        // defer runs getDrawablesForPage only on subscribe, on the subscribing thread, and again
        // on each new subscription.
        return Observable.defer(() -> {
            final List<? extends PdfDrawable> drawables = getDrawablesForPage(context, document, pageIndex);
            // A null list completes with no items.
            return drawables != null ? Observable.<PdfDrawable>fromIterable(drawables) : Observable.<PdfDrawable>empty();
        });
    }

    public void registerDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        // Duplicates, by equals, are not added twice, so each observer is called once per notify.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void unregisterDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.remove(observer);
    }

    public void notifyDrawablesChanged() {
        // Observers are called synchronously on the caller's thread, in registration order.
        for (DrawableProviderObserver observer : observers) observer.onDrawablesChanged(this);
    }

    public void notifyDrawablesChanged(@IntRange(from = 0) int pageIndex) {
        for (DrawableProviderObserver observer : observers) observer.onDrawablesChanged(this, pageIndex);
    }
}
