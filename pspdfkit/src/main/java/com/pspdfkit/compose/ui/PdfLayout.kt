/*
 * Places PDF pages in a lazily composed list, choosing a column or a row from the configured
 * scroll direction. The caller supplies the page items through the pages slot and owns the
 * LazyListState, which drives the list and also feeds the snapping fling. That lets code outside
 * read and control the scroll position.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.compose.PspdfKitConfig
import com.pspdfkit.configuration.page.PageScrollDirection

/**
 * The [LazyListScope] contains the slot to pages.
 */
@Composable
fun PdfLayout(
    config: PspdfKitConfig,
    modifier: Modifier,
    spaceBetween: Dp = 0.dp,
    lazyListState: LazyListState,
    snappingEnabled: Boolean = true,
    pages: LazyListScope.() -> Unit
) {
    // With snapping, a fling settles with a page aligned to the snap position; without it, the
    // default fling applies.
    val snapping = if (snappingEnabled) {
        rememberSnapFlingBehavior(lazyListState)
    } else {
        ScrollableDefaults.flingBehavior()
    }

    // Only VERTICAL gives a column; any other direction falls through to a row.
    if (config.scrollDirection == PageScrollDirection.VERTICAL) {
        LazyColumn(
            modifier = modifier,
            state = lazyListState,
            verticalArrangement = Arrangement.spacedBy(spaceBetween),
            flingBehavior = snapping,
            content = pages
        )
    } else {
        // spaceBetween becomes the horizontal gap here, so the spacing always follows the
        // scrolling axis.
        LazyRow(
            modifier = modifier,
            state = lazyListState,
            horizontalArrangement = Arrangement.spacedBy(spaceBetween),
            flingBehavior = snapping,
            content = pages
        )
    }
}
