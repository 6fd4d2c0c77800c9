package com.pspdfkit.internal.views.utils.gestures;

import android.view.MotionEvent;

/**
 * Interface defining a generic receiver of gesture events.
 */
public interface GestureReceiver {

	/**
	 * Called for every down unless another receiver claimed the gesture exclusively.
	 */
	void onDown(MotionEvent event);

	void onUp(MotionEvent event);

	void onCancel(MotionEvent event);

	boolean onTap(MotionEvent event);

	boolean onDoubleTap(MotionEvent event);

	boolean onLongPress(MotionEvent event);

	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	/**
	 * @param event Event that is currently being processed.
	 * @return True if the receiver is interested in the gesture, otherwise false.
	 */
	boolean isInterestedInGesture(Gesture gesture, MotionEvent event);

	/**
	 * Significant event of a gesture, while processing it the gesture receiver does not allow intercept other gesture receivers.
	 *
	 * @return True if this is significant event of the gesture, otherwise false.
	 */
	boolean isDisallowInterceptGesture(MotionEvent event);
}
