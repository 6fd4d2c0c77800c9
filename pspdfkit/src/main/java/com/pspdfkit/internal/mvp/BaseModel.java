package com.pspdfkit.internal.mvp;

/**
 * This is a marker interface for Models.
 * <p>
 * The convention for MVP is that M is for Model, so by implementing this interface we can enforce the presence
 * only of models that are ours. The View is required to implement {@link BaseView} interface, while presenters
 * {@link BasePresenter}, leaving the model unrestricted with regards to what type it is.
 * </p>
 */
public interface BaseModel {}
