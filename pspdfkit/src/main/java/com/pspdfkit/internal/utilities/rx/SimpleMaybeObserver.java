/*
 * Maybe observer that ignores both a success value and an empty completion, and only logs errors
 * under the PSPDFKit tag.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.internal.utilities.logging.LogTag;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableMaybeObserver;

public class SimpleMaybeObserver<T> extends DisposableMaybeObserver<T> {

    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LogTag.PSPDFKIT, e, "Exception in observer!");
    }
}
