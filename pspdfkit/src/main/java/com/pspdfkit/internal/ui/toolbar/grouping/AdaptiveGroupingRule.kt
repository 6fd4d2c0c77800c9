package com.pspdfkit.internal.ui.toolbar.grouping

/**
 * Defines if groups of some list items should be generated adaptively.
 */
internal enum class AdaptiveGroupingRule {

    /**
     * The measurement annotation tools should be grouped into a separate submenu.
     */
    MEASUREMENT_TOOLS
}
