// Stand-in for the native PDF core: an inserted comment.
package com.pspdfkit.instant.internal.jni;

public final class NativeCommentInsertion {
}
