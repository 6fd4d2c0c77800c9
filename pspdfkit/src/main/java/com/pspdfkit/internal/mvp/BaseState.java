package com.pspdfkit.internal.mvp;

/**
 * This is a marker interface for States.
 * <p>
 * The convention for MVP is that State must have sane Parcelization and support for save + restore
 * because of the way that the workflow mandates it. So by implementing this interface we can enforce the
 * presence only of states that support these features.
 * </p>
 */
public interface BaseState {}
