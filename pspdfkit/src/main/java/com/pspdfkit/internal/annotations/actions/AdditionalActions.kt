/*
 * Keeps at most one action per trigger event in a private hash map. setAction writes to it.
 * Lookups, size and the views below all read that same map, so they reflect every later change.
 */
package com.pspdfkit.internal.annotations.actions

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent

import java.util.Collections

/**
 * Class representing additional actions mapped to their trigger events.
 */
internal class AdditionalActions @JvmOverloads constructor(initialCapacity: Int = 0) {

    private val actionsMap = HashMap<AnnotationTriggerEvent, Action>(initialCapacity)

    /**
     * Copies the given pairs in, sizing the map to their count; later changes to the source map do
     * not reach this instance.
     */
    constructor(map: Map<AnnotationTriggerEvent, Action>) : this(map.size) {
        actionsMap.putAll(map)
    }

    /**
     * A null action deletes the event's entry instead of storing null, so getAction returns null
     * for both unset and cleared events.
     */
    fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
        if (action == null) {
            actionsMap.remove(triggerEvent)
        } else {
            actionsMap[triggerEvent] = action
        }
    }

    fun getAction(triggerEvent: AnnotationTriggerEvent): Action? = actionsMap[triggerEvent]

    val isEmpty: Boolean
        get() = actionsMap.isEmpty()

    fun size(): Int = actionsMap.size

    /**
     * This is the map's own entry set, not a snapshot.
     */
    fun entrySet(): Set<Map.Entry<AnnotationTriggerEvent, Action>> = actionsMap.entries

    val additionalActionsMap: Map<AnnotationTriggerEvent, Action>
        get() = Collections.unmodifiableMap(actionsMap)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        // Equality and hashCode depend only on the event-to-action pairs, never on the initial
        // capacity.
        if (actionsMap != (other as AdditionalActions).actionsMap) return false

        return true
    }

    override fun hashCode(): Int = actionsMap.hashCode()
}
