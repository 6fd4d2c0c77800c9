/*
 * Supplies the priority-ordered receivers for one gesture to GestureCoordinator; the nested class
 * wraps a fixed varargs list.
 */
package com.pspdfkit.internal.views.utils.gestures;

import java.util.Arrays;
import java.util.List;

public interface GestureReceiverProvider {

	List<GestureReceiver> getOrderedGestureReceivers();

	class OrderedGestureReceiverProvider implements GestureReceiverProvider {

		private final List<GestureReceiver> gestureReceivers;

		public OrderedGestureReceiverProvider(final GestureReceiver... orderedGestureReceivers) {
			// Arrays.asList keeps argument order and gives a fixed-size list; no arguments give an
			// empty one.
			gestureReceivers = Arrays.asList(orderedGestureReceivers);
		}

		@Override
		public List<GestureReceiver> getOrderedGestureReceivers() {
			return gestureReceivers;
		}
	}
}
