/*
 * Completable observer that does nothing on completion and logs any error under the PSPDFKit tag;
 * subclasses can override either callback.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.internal.utilities.logging.LogTag;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

public class SimpleCompletableObserver extends DisposableCompletableObserver {

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LogTag.PSPDFKIT, e, "Exception in observer!");
    }
}
