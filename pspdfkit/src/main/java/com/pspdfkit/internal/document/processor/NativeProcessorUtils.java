/*
 * Connects native document processing to RxJava and builds native security settings for saving.
 * The delegate sends native progress, errors, completion and cancellation through one
 * FlowableEmitter, which is the only state shared between the native processor and the subscriber.
 * The security helper compares the save options with the open document and returns native options
 * only when something changed, after a license check.
 */
package com.pspdfkit.internal.document.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.jni.NativePDFVersion;
import com.pspdfkit.internal.jni.NativeProcessorDelegate;
import com.pspdfkit.internal.jni.NativeProcessorErrorType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.StringUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.FlowableEmitter;

public class NativeProcessorUtils {
    private static final String LOG_TAG = "PSPDFKit.Processor";

    /**
     * Every callback uses the same emitter, and isCanceled reports the subscriber's cancellation
     * back to native code so it can stop processing.
     */
    @NonNull
    public static NativeProcessorDelegate getNativeProcessorDelegate(final @NonNull FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int current, int total) {
                emitter.onNext(new PdfProcessor.ProcessorProgress(current, total));
            }

            @Override
            public void error(@NonNull NativeProcessorErrorType errorType, @NonNull String errorMessage) {
                // Once the subscriber has cancelled, the error is neither logged nor emitted, so
                // nothing is sent into a disposed stream.
                if (emitter.isCancelled()) {
                    return;
                }
                PdfLog.w(LOG_TAG, "Error while processing document [" + errorType.toString() + "] " + errorMessage);
                emitter.onError(new PdfProcessorException(errorMessage));
            }

            @Override
            public void completion(boolean allSuccess, @Nullable String failedFile) {
                // Completes whatever allSuccess and failedFile say, so failures reach the
                // subscriber only through error.
                emitter.onComplete();
            }

            @Override
            public boolean isCanceled() {
                return emitter.isCancelled();
            }
        };
    }

    /**
     * Returns native security options when password, PDF version or permissions differ from the document,
     * or {@code null} when nothing changes.
     */
    @Nullable
    public static NativeDocumentSecurityOptions getDocumentSecurityOptions(final @Nullable InternalPdfDocument document,
                                                                           final @NonNull DocumentSaveOptions options) {
        // Without a document there is nothing to compare with, so no options are built and no
        // license check runs.
        if (document == null) {
            return null;
        }

        final boolean hasDifferentPassword = !StringUtils.equals(document.getPassword(), options.getPassword());
        // Major and minor are compared separately; for example, saving a 1.7 document as 2.0
        // differs in major and counts as a change.
        final boolean hasDifferentPdfVersion = options.getPdfVersion().getMajorVersion() != document.getPdfVersion().getMajorVersion() ||
                options.getPdfVersion().getMinorVersion() != document.getPdfVersion().getMinorVersion();
        final boolean hasDifferentPermissions = !options.getPermissions().equals(document.getPermissions());

        if (hasDifferentPassword || hasDifferentPdfVersion || hasDifferentPermissions) {
            // The license feature is needed only when something changes, so unchanged saves go
            // through without it.
            if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DOCUMENT_EDITING)) {
                throw new InvalidPSPDFKitLicenseException(
                        "Changing document password, permissions or PDF version requires document editor feature in your license!");
            }
            // The save password fills both native password arguments, and the key length comes
            // from the target PDF version.
            return new NativeDocumentSecurityOptions(options.getPassword(), options.getPassword(),
                    options.getPdfVersion().getMaxEncryptionKeyLength(),
                    NativeConverters.permissionsToNativePermissions(options.getPermissions()),
                    new NativePDFVersion((byte) options.getPdfVersion().getMajorVersion(),
                            (byte) options.getPdfVersion().getMinorVersion()), null);
        }

        return null;
    }
}
