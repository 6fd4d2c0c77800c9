// Stand-in for the native PDF core: content editing commands.
package com.pspdfkit.internal.jni;

public enum NativeContentEditingCommand {
    INSERT_CONTENT_REF
}
