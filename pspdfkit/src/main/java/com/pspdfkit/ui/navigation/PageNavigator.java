package com.pspdfkit.ui.navigation;

import androidx.annotation.IntRange;

/**
 * Something whose shown page can be changed; a change between begin and end counts as one step.
 */
public interface PageNavigator {
    int getPageCount();

    @IntRange(from = 0)
    int getPageIndex();

    void setPageIndex(@IntRange(from = 0) int pageIndex);

    void beginNavigation();

    void endNavigation();
}
