package com.pspdfkit.internal.views.utils.gestures;

/**
 * Enum class to define which gesture is being handled by a receiver.
 */
public enum Gesture {
	/**
	 * Scroll is the only gesture whose receiver list is narrowed while the gesture is still
	 * running.
	 */
	Tap,
	DoubleTap,
	LongPress,
	Scroll
}
