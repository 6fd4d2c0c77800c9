package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/**
 * Contravariant in T, so an executor for a general action type can stand in for one of a narrower
 * type.
 */
internal interface ActionExecutor<in T : Action> {

    /**
     * Executes the provided action and returns a boolean of whether the operation was successful or not.
     */
    fun executeAction(action: T, actionSender: ActionSender? = null): Boolean
}
