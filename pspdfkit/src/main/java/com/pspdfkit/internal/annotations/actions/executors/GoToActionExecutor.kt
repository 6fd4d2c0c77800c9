package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.ui.navigation.PageNavigator
import com.pspdfkit.utils.PdfLog

/**
 * Go to action handler - navigates user to requested page.
 */
internal class GoToActionExecutor(private val navigator: PageNavigator) : ActionExecutor<GoToAction> {

    override fun executeAction(action: GoToAction, actionSender: ActionSender?): Boolean {
        val targetPageIndex = action.pageIndex

        // Valid indices run from 0 to pageCount - 1; with 10 pages, index 10 is rejected.
        if (targetPageIndex < 0 || targetPageIndex > navigator.pageCount - 1) {
            // Do nothing if the target page doesn't exist in the current document.
            PdfLog.i("PSPDFKit.ActionResolver", "Go to page action executed, but the target page doesn't exist " +
                "in the current document.")
            return false
        }
        // The page change is wrapped in begin and end navigation calls so it is recorded as one
        // navigation step.
        navigator.beginNavigation()
        navigator.pageIndex = targetPageIndex
        navigator.endNavigation()

        return true
    }
}
