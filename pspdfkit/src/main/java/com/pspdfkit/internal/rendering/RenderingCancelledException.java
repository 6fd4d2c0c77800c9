package com.pspdfkit.internal.rendering;

import com.pspdfkit.internal.rendering.options.BaseRenderOptions;

/**
 * Thrown to indicate that rendering of the given page has been cancelled.
 */
public class RenderingCancelledException extends Exception {
    /**
     * Only the page index goes into the message, so renderOptions must not be null.
     */
    public RenderingCancelledException(BaseRenderOptions renderOptions) {
        super("Rendering of page " + renderOptions.pageIndex + " was cancelled.");
    }
}
