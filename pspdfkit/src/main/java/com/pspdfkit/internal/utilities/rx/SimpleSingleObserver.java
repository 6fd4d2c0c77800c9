/*
 * Single observer that discards the success value and logs any error under the PSPDFKit tag;
 * subclasses override onSuccess to use the result.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.internal.utilities.logging.LogTag;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

public class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LogTag.PSPDFKIT, e, "Exception in observer!");
    }
}
