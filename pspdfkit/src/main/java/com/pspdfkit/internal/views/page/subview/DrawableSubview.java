package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view that hosts arbitrary drawables that do not directly deal with touch events.
 */
public class DrawableSubview extends PageView.Subview implements PdfDrawableProvider.DrawableProviderObserver {
    @NonNull private final Matrix pdfToViewTransformation = new Matrix();
    /**
     * Maps each provider to its current drawables. It is only touched on the main thread, which is
     * why it needs no locking.
     */
    @NonNull private final Map<PdfDrawableProvider, List<? extends PdfDrawable>> drawableProviders = new HashMap<>();
    @Nullable private Disposable drawableProviderDisposable;

    public DrawableSubview(PageView pageView) {
        super(pageView);
        // The matrix is taken at construction so that drawables added before the first updateView
        // still get a transformation.
        pageView.getPdfToPageViewTransformation(pdfToViewTransformation);
    }

    /**
     * Sets a list of objects implementing the {@link PdfDrawableProvider}.
     * If this method is called repeatedly then each consecutive list will override the previous one.
     *
     * @param drawableProviders A list of {@link PdfDrawableProvider} to draw onto this page.
     */
    @MainThread
    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> drawableProviders) {
        PageLayout.State state = this.state;
        // Without a bound page there is nothing to fetch for, so the call is ignored and the
        // previous providers stay in place.
        if (state == null) {
            return;
        }

        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        // Unregisters the old providers and disposes their pending fetch, so results for the old
        // list cannot arrive after the new one.
        clearDrawableProviders();

        drawableProviderDisposable = RxJavaUtils.safelyDispose(drawableProviderDisposable);

        List<Observable<Pair<PdfDrawableProvider, List<? extends PdfDrawable>>>> drawableFetchers = new ArrayList<>();

        // Each provider will need to be registered and then the drawables for it will need to be requested.
        for (PdfDrawableProvider provider : drawableProviders) {
            // Register the new drawable providers and keep them in the map so that clearing unregisters them.
            provider.registerDrawableProviderObserver(this);
            this.drawableProviders.put(provider, Collections.emptyList());
            Observable<Pair<PdfDrawableProvider, List<? extends PdfDrawable>>> observable = Observable.fromCallable(() -> {
                List<? extends PdfDrawable> drawables = provider.getDrawablesForPage(pageView.getContext(), state.getDocument(), state.getPageIndex());
                if (drawables == null) {
                    // A provider that returns null is treated as having no drawables for this
                    // page.
                    drawables = Collections.emptyList();
                }
                return drawables;
            }).onErrorReturnItem(Collections.emptyList())
                                                                                                               .map(pdfDrawables -> new Pair<>(provider, pdfDrawables));
            drawableFetchers.add(observable);
        }

        // concat fetches the providers one at a time in list order, and each result is added to
        // the map as soon as it arrives.
        drawableProviderDisposable = Observable.concat(drawableFetchers)
                                               .subscribeOn(Schedulers.io())
                                               .observeOn(AndroidSchedulers.mainThread())
                                               .subscribe(providerAndDrawables -> {
                                                   // Add the drawables to the page view.
                                                   for (PdfDrawable drawable : providerAndDrawables.second) {
                                                       // Make sure that the drawable has the most recent transformation and bounds as well as callback
                                                       // set, so it can be invalidated along with the parent page.
                                                       drawable.updatePdfToViewTransformation(pdfToViewTransformation);
                                                       drawable.setCallback(pageView);
                                                   }
                                                   // The page is invalidated so that drawables added
                                                   // this way show up right away.
                                                   this.drawableProviders.put(providerAndDrawables.first, providerAndDrawables.second);
                                                   pageView.invalidate();
                                               });
    }

    /**
     * Clears the list of {@link PdfDrawableProvider}s that are registered with this page.
     */
    @MainThread
    private void clearDrawableProviders() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        drawableProviderDisposable = RxJavaUtils.safelyDispose(drawableProviderDisposable);

        for (PdfDrawableProvider drawableProvider : drawableProviders.keySet()) {
            drawableProvider.unregisterDrawableProviderObserver(this);
        }
        drawableProviders.clear();
        pageView.invalidate();
    }

    @MainThread
    @Override
    public boolean draw(Canvas canvas) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        for (List<? extends PdfDrawable> drawables : drawableProviders.values()) {
            for (PdfDrawable pdfDrawable : drawables) {
                pdfDrawable.draw(canvas);
            }
        }
        return true;
    }

    @MainThread
    @Override
    public void updateView() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");

        pageView.getPdfToPageViewTransformation(pdfToViewTransformation);
        for (List<? extends PdfDrawable> drawables : drawableProviders.values()) {
            for (PdfDrawable pdfDrawable : drawables) {
                pdfDrawable.updatePdfToViewTransformation(pdfToViewTransformation);
            }
        }
    }

    @MainThread
    @Override
    public void recycle() {
        super.recycle();
        clearDrawableProviders();
    }

    /**
     * Reference equality is used, so only the exact instances handed out by the providers count as
     * managed.
     */
    public boolean managesDrawable(Drawable who) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        for (List<? extends PdfDrawable> managedDrawables : drawableProviders.values()) {
            for (Drawable drawable : managedDrawables) {
                if (drawable == who) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public void onDrawablesChanged(@NonNull final PdfDrawableProvider drawableProvider) {
        if (state == null) {
            return;
        }

        // This subscription is not tracked in any disposable, so clearing or recycling does not
        // cancel it; its result is dropped if the page or the providers changed meanwhile.
        final PageLayout.State requestState = state;
        drawableProvider.getDrawablesForPageAsync(pageView.getContext(), state.getDocument(), state.getPageIndex())
                        .doOnNext(drawable -> {
                            drawable.setCallback(pageView);
                            drawable.updatePdfToViewTransformation(pdfToViewTransformation);
                        })
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSingleObserver<List<? extends PdfDrawable>>() {
                            @Override public void onSuccess(List<? extends PdfDrawable> drawables) {
                                if (DrawableSubview.this.state != requestState || !DrawableSubview.this.drawableProviders.containsKey(drawableProvider)) {
                                    return;
                                }
                                DrawableSubview.this.drawableProviders.put(drawableProvider, drawables);
                                DrawableSubview.this.pageView.invalidate();
                            }
                        });
    }

    @Override public void onDrawablesChanged(@NonNull final PdfDrawableProvider drawableProvider, @IntRange(from = 0) int pageIndex) {
        // With no bound state the page check is skipped, but the single-argument overload then
        // returns immediately.
        if (state != null && pageIndex != state.getPageIndex()) {
            return;
        }
        onDrawablesChanged(drawableProvider);
    }
}
