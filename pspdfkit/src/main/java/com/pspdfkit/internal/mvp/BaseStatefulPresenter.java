package com.pspdfkit.internal.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface allows the user of the presenter to retrieve state out of the presenter.
 *
 * @param <V> The view the {@link BaseModel} wants to communicate with.
 * @param <S> The state class that the presenter will generate.
 */
public interface BaseStatefulPresenter<V extends BaseView, S extends BaseState> extends BasePresenter<V> {

    /**
     * The method that will enable the presenter to be used from the outside. The typical use case is to subscribe
     * the presenter in {@code Fragment#onStart(...)} but prepare it across configuration changes like screen
     * rotations.
     * <p>
     * Passing the view through here instead of a constructor allows the presenter to exist between configuration
     * changes while views are created and subsequently destroyed as needed.
     * </p>
     * <p>
     * The viewState must typically be retrieved by calling {@link com.pspdfkit.internal.views.utils.ViewStateRetainerFragment#getViewState()}
     * in {@code Fragment#onCreate(), Fragment#onCreateView() or Fragment#onViewCreated()}.
     * </p>
     *
     * @param view The view that will be used by the presenter to manipulate the UI.
     * @param viewState The viewState used to pass an old state to the presenter.
     */
    void subscribe(@NonNull V view, @Nullable S viewState);

    /**
     * Gets the viewState from the presenter in order to be persisted between rotations/activity recreations.
     * This is typically done by calling {@link com.pspdfkit.internal.views.utils.ViewStateRetainerFragment#setViewState(BaseState)}
     * in {@code Fragment#onSaveInstanceState()}.
     *
     * @return The current state of the presenter.
     */
    @Nullable
    S getState();
}
