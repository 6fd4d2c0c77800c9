// Stand-in for the native PDF core: the host calls a script makes (alert, page, URL, print, mail, button icon);
// the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NativeJSPlatformDelegate {
    @Nullable
    public abstract NativeJSAlertResult showAlert(@NonNull String title, @NonNull String message);

    @Nullable
    public abstract Integer getPageNumber();

    public abstract boolean setPageNumber(int pageNumber);

    public abstract boolean launchUrl(@NonNull String url);

    /** Prints the pages from start to end (both included). */
    public abstract boolean print(boolean ui, int start, int end, boolean printAnnotations);

    public abstract boolean mailDoc(@Nullable String to, @Nullable String cc, @Nullable String bcc,
                                    @Nullable String subject, @Nullable String message);

    public abstract boolean importButtonIcon(int pageIndex, int widgetAnnotationId);
}
