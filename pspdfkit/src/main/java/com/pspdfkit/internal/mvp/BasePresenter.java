package com.pspdfkit.internal.mvp;

import androidx.annotation.NonNull;

/**
 * The thing that the clients connect to through the use of subscribe method.
 *
 * @param <V> The view the {@link BaseModel} wants to communicate with.
 */
public interface BasePresenter<V extends BaseView> {

    /**
     * This method should enable the presenter to be used from the outside. The typical use case is to subscribe the
     * presenter in {@code Fragment#onStart(...)}.
     * <p>
     * Passing the view through here instead of a constructor allows the presenter to exist between configuration changes
     * (like screen rotations) while views are created and subsequently destroyed as needed.
     * </p>
     *
     * @param view The view that will be used by the presenter to manipulate the UI.
     */
    void subscribe(@NonNull V view);

    /**
     * Clears the reference to the view such that the view as well as the {@link BasePresenter} presenter
     * can be garbage collected. The presenter should not do any further work.
     * <p>
     * Most likely to be used in {@code Fragment#onStop(...)} or {@code Fragment#onDestroyView}
     */
    void unsubscribe();

    /**
     * Gets a flag that indicates whether this presenter is actually subscribed to any view.
     */
    boolean isSubscribed();
}
