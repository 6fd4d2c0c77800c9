/*
 * Gives gesture receivers do-nothing defaults and combines several receivers into one.
 * SimpleGestureReceiver reports every event as unhandled and answers every interest query with
 * false. It splits isInterestedInGesture into one method per gesture, so a subclass overrides only
 * the gestures it takes. OrderedGestureReceiverGroup sends down, up and cancel to every receiver.
 * It offers each gesture to the receivers in list order until one that wants it also handles it.
 */
package com.pspdfkit.internal.views.utils.gestures;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A gesture receiver that is interested in nothing and handles nothing; subclasses pick what they want.
 */
public abstract class SimpleGestureReceiver implements GestureReceiver {

    @Override public void onDown(MotionEvent event) { }

    @Override public void onUp(MotionEvent event) { }

    @Override public void onCancel(MotionEvent event) { }

    @Override public boolean onTap(MotionEvent event) { return false; }

    @Override public boolean onDoubleTap(MotionEvent event) { return false; }

    @Override public boolean onLongPress(MotionEvent event) { return false; }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

    public boolean isInterestedInTap(MotionEvent event) { return false; }

    public boolean isInterestedInDoubleTap(MotionEvent event) { return false; }

    public boolean isInterestedInLongPress(MotionEvent event) { return false; }

    public boolean isInterestedInScroll(MotionEvent event) { return false; }

    @Override
    public boolean isInterestedInGesture(Gesture gesture, MotionEvent event) {
        // Tap, DoubleTap and LongPress each have their own check. Scroll and any other gesture
        // value fall through to isInterestedInScroll.
        switch (gesture) {
            case Tap: return isInterestedInTap(event);
            case DoubleTap: return isInterestedInDoubleTap(event);
            case LongPress: return isInterestedInLongPress(event);
            default: return isInterestedInScroll(event);
        }
    }

    @Override public boolean isDisallowInterceptGesture(MotionEvent event) { return false; }

    /**
     * Passes each gesture to its receivers in order: the first one interested in a gesture that
     * handles it stops the rest.
     */
    public static class OrderedGestureReceiverGroup implements GestureReceiver {
        /**
         * The list is kept as it was passed, not copied, so its order is the priority order and
         * later changes to it show here.
         */
        @NonNull private final List<GestureReceiver> receivers;

        public OrderedGestureReceiverGroup(@NonNull List<GestureReceiver> receivers) {
            this.receivers = receivers;
        }

        /**
         * Down, up and cancel reach every receiver, not only the one that handles a gesture.
         */
        @Override public void onDown(MotionEvent event) { for (GestureReceiver r : receivers) r.onDown(event); }

        @Override public void onUp(MotionEvent event) { for (GestureReceiver r : receivers) r.onUp(event); }

        @Override public void onCancel(MotionEvent event) { for (GestureReceiver r : receivers) r.onCancel(event); }

        @Override
        public boolean onTap(MotionEvent event) {
            // A receiver that is interested but returns false lets later receivers try, and a
            // receiver that isn't interested is never called.
            for (GestureReceiver r : receivers) if (r.isInterestedInGesture(Gesture.Tap, event) && r.onTap(event)) return true;
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            for (GestureReceiver r : receivers) if (r.isInterestedInGesture(Gesture.DoubleTap, event) && r.onDoubleTap(event)) return true;
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            for (GestureReceiver r : receivers) if (r.isInterestedInGesture(Gesture.LongPress, event) && r.onLongPress(event)) return true;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Interest in a scroll is checked against e1, the event the scroll started with.
            for (GestureReceiver r : receivers) if (r.isInterestedInGesture(Gesture.Scroll, e1) && r.onScroll(e1, e2, distanceX, distanceY)) return true;
            return false;
        }

        @Override
        public boolean isInterestedInGesture(Gesture gesture, MotionEvent event) {
            // The group wants a gesture when any of its members does.
            for (GestureReceiver r : receivers) if (r.isInterestedInGesture(gesture, event)) return true;
            return false;
        }

        @Override
        public boolean isDisallowInterceptGesture(MotionEvent event) {
            // Interception is blocked as soon as any member asks for it.
            for (GestureReceiver r : receivers) if (r.isDisallowInterceptGesture(event)) return true;
            return false;
        }
    }
}
