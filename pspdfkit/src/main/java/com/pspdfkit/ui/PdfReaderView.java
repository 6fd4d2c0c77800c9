/*
 * Renders a document's page text as simple HTML inside a full-size web view that starts hidden.
 * show() makes it visible, starts building the HTML off the main thread and notifies the
 * visibility listeners; hide() does the reverse and cancels a build still running. setDocument,
 * clearDocument, show and hide share the document field and the pending subscription: a document
 * set while visible reloads at once, and one set while hidden waits for the next show().
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The reader view shows a document's text reflowed for reading, in a web view: the text of each
 * page under its page number. The text is read when the view is shown.
 */
public class PdfReaderView extends FrameLayout implements PSPDFKitViews.PSPDFView {

    @NonNull private final WebView webView;
    @NonNull private final ListenerCollection<OnVisibilityChangedListener> visibilityListeners = new ListenerCollection<>();
    @NonNull private final DocumentListener documentListener = new DocumentListener() {};
    @Nullable private InternalPdfDocument document;
    @Nullable private Disposable textDisposable;

    public PdfReaderView(@NonNull Context context) {
        this(context, null);
    }

    public PdfReaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starting hidden lets the first show() do its work, since show() returns early when the
        // view is already visible.
        setVisibility(GONE);
    }

    /**
     * Tells whether the device can show the reader view: it needs a web view.
     *
     * @param context Context used for the check.
     * @return {@code true} if the reader view can be shown on this device.
     */
    @UiThread
    public static boolean doesDeviceSupportReaderView(@NonNull final Context context) {
        return DeviceUtils.isWebViewSupported(context);
    }

    private void loadText() {
        // The local copy pins the document for the background task even if the field changes
        // before that task runs.
        final InternalPdfDocument document = this.document;
        if (document == null) return;
        // Cancels an earlier build, so a slower older result can't load over the newer one.
        textDisposable = RxJavaUtils.safelyDispose(textDisposable);
        // Page text is read on the I/O scheduler, and the web view is loaded on the main thread,
        // where it must be used.
        textDisposable = Single.fromCallable(() -> toHtml(document))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(html -> webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null));
    }

    @NonNull
    private String toHtml(@NonNull InternalPdfDocument document) {
        final StringBuilder html = new StringBuilder("<html><body>");
        // Each page adds a heading from the page-number string filled with index + 1, so index 2
        // reads as number 3, over its text; both are HTML-encoded so < or & show literally, and
        // pre-wrap keeps the text's line breaks. Zero pages give an empty body.
        for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
            html.append("<h3>")
                .append(TextUtils.htmlEncode(LocalizationUtils.getString(getContext(), R.string.pspdf__page_with_number, null, pageIndex + 1)))
                .append("</h3><p style=\"white-space: pre-wrap\">")
                .append(TextUtils.htmlEncode(document.getPageText(pageIndex)))
                .append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    @NonNull
    @Override
    public PSPDFKitViews.Type getPSPDFViewType() {
        return PSPDFKitViews.Type.VIEW_READER;
    }

    @Override
    public void show() {
        // Listeners hear onShow only on a change from hidden to visible.
        if (isDisplayed()) return;
        setVisibility(VISIBLE);
        loadText();
        for (OnVisibilityChangedListener listener : visibilityListeners) {
            listener.onShow(this);
        }
    }

    @Override
    public void hide() {
        if (!isDisplayed()) return;
        setVisibility(GONE);
        // Only a pending build is cancelled; HTML already loaded stays in the web view.
        textDisposable = RxJavaUtils.safelyDispose(textDisposable);
        for (OnVisibilityChangedListener listener : visibilityListeners) {
            listener.onHide(this);
        }
    }

    @Override
    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        // Any document that isn't the internal type throws ClassCastException here; the
        // configuration is ignored.
        this.document = (InternalPdfDocument) document;
        if (isDisplayed()) loadText();
    }

    @Override
    public void clearDocument() {
        // The web view keeps its last page, and a later show() loads nothing until setDocument()
        // runs again.
        textDisposable = RxJavaUtils.safelyDispose(textDisposable);
        document = null;
    }

    @NonNull
    @Override
    public DocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }
}
