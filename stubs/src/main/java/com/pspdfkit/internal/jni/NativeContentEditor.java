// Stand-in for the native PDF core: the content editor; editing page content is not available here.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeContentEditor {
    NativeContentEditor() {
    }

    /** Every command ends with an error: this stand-in cannot edit page content. */
    @NonNull
    public NativeContentEditingResult executeCommand(@NonNull NativeContentEditingCommand command,
            @NonNull String inputJson) {
        return new NativeContentEditingResult("Content editing is not available: command " + command + " not run.", null);
    }
}
