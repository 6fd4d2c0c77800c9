package com.pspdfkit.internal.views.drawables;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A collection of {@link PageObjectProvider}s that handles updates in an {@link ListenerCollection} and provides
 * an {@link io.reactivex.rxjava3.core.Observable} which can be filtered for specific pages if needed.
 *
 * @param <T> The PageObjectProvider implementation that should be aggregated in the collection.
 */
public class PageObjectProviderCollection<T extends PageObjectProvider> {

    /**
     * The processor starts with a signal, so new subscribers get the current providers at once.
     */
    @NonNull
    private final BehaviorProcessor<Signal> update = BehaviorProcessor.createDefault(Signal.signal());
    /**
     * Every add or remove emits a new signal, which makes the observables rebuild their provider
     * lists.
     */
    @NonNull
    private final ListenerCollection<T> pageObjectProviders = new ListenerCollection<>(collection -> update.onNext(Signal.signal()));

    @NonNull
    private final Scheduler backgroundScheduler;

    /**
     * Creates a new instance of a {@link PageObjectProviderCollection} with a default computation thread scheduler.
     */
    public PageObjectProviderCollection() {
        this(Schedulers.computation());
    }

    PageObjectProviderCollection(@NonNull final Scheduler backgroundScheduler) {
        this.backgroundScheduler = backgroundScheduler;
    }

    /**
     * Adds a new provider to the collection.
     *
     * @param provider the provider to add.
     */
    public void addProvider(@NonNull final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.add(provider);
    }

    /**
     * Removes a provider from the collection.
     *
     * @param provider the provider to remove.
     */
    public void removeProvider(@NonNull final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.remove(provider);
    }

    /**
     * Provides an {@link io.reactivex.rxjava3.core.Observable} which can be subscribed to and filtered for specific pages.
     *
     * @param pageIndex the page index that providers should be aggregated for. All providers without filters set are valid for any page.
     * @return an {@link io.reactivex.rxjava3.core.Observable} which produces a list of providers specifically for this page.
     */
    public Observable<List<T>> observeProvidersForPage(@IntRange(from = 0) int pageIndex) {
        // Every update produces a new list. subscribeOn only moves the subscription; signals sent
        // from other threads are handled on those threads.
        return update.toObservable().map(getProvidersForPage(pageIndex)).subscribeOn(backgroundScheduler);
    }

    /**
     * Provides an {@link io.reactivex.rxjava3.core.Observable} which can be subscribed to.
     *
     * @return an {@link io.reactivex.rxjava3.core.Observable} which produces a list of all providers.
     */
    public Observable<List<T>> observeAllProviders() {
        return update.toObservable().map(getProviders()).subscribeOn(backgroundScheduler);
    }

    @NonNull
    private Function<Signal, List<T>> getProviders() {
        // A copy is returned, so later changes to the collection do not alter lists already
        // emitted.
        return signal -> new ArrayList<>(pageObjectProviders.get());
    }

    @NonNull
    private Function<Signal, List<T>> getProvidersForPage(@IntRange(from = 0) int pageIndex) {
        return signal -> {
            final List<T> providersForPage = new ArrayList<>();
            for (final T provider : pageObjectProviders) {
                final Set<Integer> filter = provider.getFilteredPages();
                // The identity check matches only the shared no-filter constant. Any other set,
                // even an empty one, is treated as a real filter.
                if (filter == PdfDrawableProvider.NO_FILTERED_PAGES || filter.contains(pageIndex)) {
                    providersForPage.add(provider);
                }
            }
            return providersForPage;
        };
    }
}
