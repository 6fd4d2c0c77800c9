package com.pspdfkit.internal.forms

/** Call that notifies the form cache that the tab order has changed. */
private class TabOrderChangedAction(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int,
) : () -> Unit {
    /**
     * The cache is told per provider index, so only that provider's cached tab order is affected.
     */
    override fun invoke() {
        formProvider.getFormCache().onTabOrderChanged(providerIndex)
    }
}
