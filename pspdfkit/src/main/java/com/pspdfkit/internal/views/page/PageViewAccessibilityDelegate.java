/*
 * Exposes a page view to accessibility services. The node lets a screen reader scroll through the
 * document, and the events it sends carry the text of the page. Scroll actions are offered and
 * performed based on the DocumentView's current page and page count, not on this delegate's
 * pageIndex. Page text is added to an event only when the document lock can be taken at once.
 */
package com.pspdfkit.internal.views.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.locks.Lock;

/**
 * {AccessibilityDelegate} which allows the user to navigate pages by using the scroll forward/backward accessibility actions.
 *
 * When attached to a page this also populates a screen reader accessibility event with the contents of the page.
 */
public class PageViewAccessibilityDelegate extends AccessibilityDelegateCompat {

    private static final String LOG_TAG = "PSPDFKit.Accessibility";

    /** Used for navigating pages. */
    private final DocumentView documentView;

    /** Used to obtain page text contents. */
    private final InternalPdfDocument document;

    private final int pageIndex;

    public PageViewAccessibilityDelegate(@NonNull DocumentView documentView, @NonNull InternalPdfDocument document, @IntRange(from = 0) int pageIndex) {
        this.documentView = documentView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, @NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(PageView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(DocumentView.class.getName());
        // Scrolling forward is offered for pages 0 to count - 2, and backward for pages 1 to count
        // - 1. For example, with 3 pages, page 0 offers forward only and page 2 offers backward
        // only; a single page is not scrollable.
        info.setScrollable(getPageCount() > 1);
        if (getPage() >= 0 && getPage() < getPageCount() - 1) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (getPage() > 0 && getPage() < getPageCount()) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, @NonNull AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        PdfLog.d(LOG_TAG, "[POPULATE] %s", event.toString());

        // Skip adding the page text if the document is currently locked.
        final Lock docLock = document.getDocumentLock();
        // tryLock does not wait. If another holder has the lock, the event goes out without the
        // page text instead of blocking.
        if (!docLock.tryLock()) {
            return;
        }
        try {
            final String text = document.getPageText(pageIndex);
            if (!TextUtils.isEmpty(text)) {
                event.getText().add(text);
            }
        } finally {
            // Released in finally so that a failure in getPageText does not leave the document
            // locked.
            docLock.unlock();
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Standard actions handled by the base delegate win over page navigation.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                // The bounds match those used when the actions were offered. An action outside
                // them falls through to return false.
                if (getPage() >= 0 && getPage() < getPageCount() - 1) {
                    documentView.gotoNextPage(true);
                    return true;
                }
                break;

            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
                if (getPage() > 0 && getPage() < getPageCount()) {
                    documentView.gotoPreviousPage(true);
                    return true;
                }
                break;
        }
        return false;
    }

    private int getPageCount() {
        return documentView.getPageCount();
    }

    private int getPage() {
        return documentView.getPage();
    }
}
