package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent

/**
 * Trigger events this executor handles; any event not listed here is left out.
 */
private val SUPPORTED_TRIGGER_EVENTS = listOf(
    AnnotationTriggerEvent.MOUSE_UP,
    AnnotationTriggerEvent.MOUSE_DOWN,
    AnnotationTriggerEvent.RECEIVE_FOCUS,
    AnnotationTriggerEvent.LOOSE_FOCUS,
    AnnotationTriggerEvent.CURSOR_ENTERS,
    AnnotationTriggerEvent.CURSOR_EXITS,
    AnnotationTriggerEvent.FIELD_FORMAT
)
