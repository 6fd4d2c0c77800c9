/*
 * Routes touch events from a view to registered gesture receivers and picks which receiver handles
 * each tap, double tap, long press and scroll. onTouchEvent forwards up and cancel actions itself,
 * then passes the event to a GestureDetectorCompat whose InternalGestureListener does the rest. On
 * each down the listener chooses an optional exclusive receiver and rebuilds, for each gesture,
 * the ordered list of interested receivers. Later detector callbacks walk those lists in priority
 * order until one receiver consumes the gesture.
 */
package com.pspdfkit.internal.views.utils.gestures;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Coordinates detection and delivery of gestures (except for scaled events).
 * <p>
 * Gesture receivers provide an ordered list, which indicates the priority of each gesture receiver.
 * In case a gesture is interesting for multiple receivers, the first interested receiver will consume the gesture.
 */
public class GestureCoordinator {

	/**
	 * Union of the receivers of every registered provider, with duplicates removed by the set.
	 * These receivers get onDown, onUp and onCancel whatever gestures they want. It iterates in
	 * HashSet order, not priority order, and is recomputed only when a provider is set.
	 */
	private final Set<GestureReceiver> bareEventReceivers;

	//region Private variables
	@NonNull
	private final GestureDetectorCompat gestureDetector;

	/**
	 * Holds at most one provider per gesture; setting a gesture again replaces its provider.
	 */
	@NonNull
	private final Map<Gesture, GestureReceiverProvider> coordinatedGestureReceivers;

	/**
	 * Every Gesture gets a list in the constructor, so lookups in the listener never return null.
	 */
	@NonNull
	private final Map<Gesture, List<GestureReceiver>> interestedGestureReceivers;

	/**
	 * Assigned only in onDown and kept until the next down; while non-null it alone receives down,
	 * up and cancel.
	 */
	@Nullable
	private GestureReceiver exclusiveReceiver;
	//endregion

	public GestureCoordinator(final @NonNull Context context) {
		this(context, null);
	}

	/**
	 * Package-private so a Handler can be given to the detector; the public constructor passes
	 * null.
	 */
	GestureCoordinator(final @NonNull Context context, final @Nullable Handler handler) {
		bareEventReceivers = new HashSet<>();
		gestureDetector = new GestureDetectorCompat(context, new InternalGestureListener(), handler);
		gestureDetector.setIsLongpressEnabled(true);

		coordinatedGestureReceivers = new HashMap<>();
		interestedGestureReceivers = new HashMap<>();
		for (final Gesture gesture : Gesture.values()) {
			interestedGestureReceivers.put(gesture, new ArrayList<GestureReceiver>());
		}
	}

	// region Coordinated gesture receivers
	public void setOrderedGestureReceivers(final Gesture gesture, final GestureReceiver... receivers) {
		// Priority follows argument order, so the first receiver gets the first chance at the
		// gesture.
		setGestureReceivers(gesture, new GestureReceiverProvider.OrderedGestureReceiverProvider(receivers));
	}

	public void setGestureReceivers(final Gesture gesture, final GestureReceiverProvider receiverProvider) {
		coordinatedGestureReceivers.put(gesture, receiverProvider);
		// Without this refresh, newly registered receivers would not get down, up or cancel.
		updateBareEventReceivers();
	}

	private void updateBareEventReceivers() {
		bareEventReceivers.clear();
		for (final GestureReceiverProvider orderedGestureReceivers : coordinatedGestureReceivers.values()) {
			bareEventReceivers.addAll(orderedGestureReceivers.getOrderedGestureReceivers());
		}
	}
	// endregion

	//region Event handling
	public boolean onTouchEvent(final @NonNull MotionEvent event) {
		// Handle ACTION_UP and ACTION_CANCEL separately.
		switch (event.getAction()) {
			// Up and cancel reach receivers before the detector sees the event, whether or not any
			// gesture was detected.
			case MotionEvent.ACTION_UP:
				if (exclusiveReceiver != null) {
					exclusiveReceiver.onUp(event);
				} else {
					for (final GestureReceiver receiver : bareEventReceivers) {
						receiver.onUp(event);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (exclusiveReceiver != null) {
					exclusiveReceiver.onCancel(event);
				} else {
					for (final GestureReceiver receiver : bareEventReceivers) {
						receiver.onCancel(event);
					}
				}
				break;
		}

		// The detector's result includes the listener's onDown return, so a down with no
		// interested receiver yields false here.
		return gestureDetector.onTouchEvent(event);
	}

	private class InternalGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(final @NonNull MotionEvent e) {
			// Clearing first stops an exclusive receiver from the previous gesture from capturing
			// this one.
			exclusiveReceiver = null;
			// First peek if an exclusive receiver is set and let it handle the gesture next event.
			for (final GestureReceiver receiver : bareEventReceivers) {
				// The first receiver in set order that claims the event wins, and the rest are not
				// asked.
				if (receiver.isDisallowInterceptGesture(e)) {
					exclusiveReceiver = receiver;
					break;
				}
			}
			boolean interestingEventFound = false;
			final GestureReceiver exclusiveReceiverSnapshot = exclusiveReceiver;
			if (exclusiveReceiverSnapshot != null) {
				exclusiveReceiverSnapshot.onDown(e);
				// Each gesture's list then holds at most the exclusive receiver, and only if its
				// provider lists it and it is interested.
				for (final Gesture supportedGesture : coordinatedGestureReceivers.keySet()) {
					final List<GestureReceiver> interestedReceivers = interestedGestureReceivers.get(supportedGesture);
					interestedReceivers.clear();
					if (coordinatedGestureReceivers.get(supportedGesture).getOrderedGestureReceivers()
						.contains(exclusiveReceiverSnapshot) && exclusiveReceiverSnapshot.isInterestedInGesture(supportedGesture, e)) {
						interestedReceivers.add(exclusiveReceiverSnapshot);
						interestingEventFound = true;
					}
				}
				return interestingEventFound;
			}

			for (final GestureReceiver receiver : bareEventReceivers) {
				receiver.onDown(e);
			}

			// Update interest in gestures.
			for (final Gesture supportedGesture : coordinatedGestureReceivers.keySet()) {
				final List<GestureReceiver> interestedReceivers = interestedGestureReceivers.get(supportedGesture);
				// Lists are rebuilt in provider order; with A and B both interested in Tap, A is
				// tried first later on.
				interestedReceivers.clear();
				for (final GestureReceiver receiver : coordinatedGestureReceivers.get(supportedGesture).getOrderedGestureReceivers()) {
					if (receiver.isInterestedInGesture(supportedGesture, e)) {
						interestedReceivers.add(receiver);
						interestingEventFound = true;
					}
				}
			}
			return interestingEventFound;
		}

		@Override
		public boolean onDoubleTap(final @NonNull MotionEvent e) {
			boolean handled = false;
			for (final GestureReceiver receiver : interestedGestureReceivers.get(Gesture.DoubleTap)) {
				handled = receiver.onDoubleTap(e);
				if (handled) {
					break;
				}
			}
			// Clearing ends delivery of this gesture until the next down refills the list.
			interestedGestureReceivers.get(Gesture.DoubleTap).clear();
			return handled;
		}

		@Override
		public boolean onSingleTapConfirmed(final @NonNull MotionEvent e) {
			boolean handled = false;
			for (final GestureReceiver receiver : interestedGestureReceivers.get(Gesture.Tap)) {
				handled = receiver.onTap(e);
				if (handled) {
					break;
				}
			}
			interestedGestureReceivers.get(Gesture.Tap).clear();
			return handled;
		}

		@Override
		public void onLongPress(final @NonNull MotionEvent e) {
			// The long-press list is not cleared, and every other interested receiver, before or
			// after the consumer, gets onCancel.
			final int receiverCount = interestedGestureReceivers.get(Gesture.LongPress).size();
			for (int index = 0; index < receiverCount; ++index) {
				if (interestedGestureReceivers.get(Gesture.LongPress).get(index).onLongPress(e)) {
					// The receiver consumed the gesture, cancel all remaining receivers.
					for (int otherIndex = 0; otherIndex < receiverCount; ++otherIndex) {
						if (otherIndex != index) {
							interestedGestureReceivers.get(Gesture.LongPress).get(otherIndex).onCancel(e);
						}
					}
					break;
				}
			}
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final @NonNull MotionEvent e2, final float distanceX, final float distanceY) {
			// A scroll gesture can go on for a long time. We deliver events to the receivers as long as they process them. Once a receiver
			// doesn't process it anymore, we fail over to the next (if there is one).
			final List<GestureReceiver> receivers = interestedGestureReceivers.get(Gesture.Scroll);
			for (final Iterator<GestureReceiver> iter = receivers.iterator(); iter.hasNext(); ) {
				final GestureReceiver receiver = iter.next();
				// With receivers A, B and C, A returning false is removed for good, and B
				// returning true trims the list to B alone. Later scroll events then go straight
				// to B.
				if (receiver.onScroll(e1, e2, distanceX, distanceY)) {
					if (receivers.size() > 1) {
						receivers.clear();
						receivers.add(receiver);
					}
					return true;
				} else {
					iter.remove();
				}
			}
			// Reached only when every receiver declined; the list stays empty until the next down.
			return false;
		}
	}
}
