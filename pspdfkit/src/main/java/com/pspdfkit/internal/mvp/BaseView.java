package com.pspdfkit.internal.mvp;

/**
 * This is a marker interface for Views. The convention for MVP is that V is for View, so by implementing this interface we
 * can enforce the presence only of Views that are ours. The Model is required to implement {@link BaseModel} interface,
 * while presenters {@link BasePresenter}, leaving the view unrestricted with regards to what type it is.
 */
public interface BaseView {}
