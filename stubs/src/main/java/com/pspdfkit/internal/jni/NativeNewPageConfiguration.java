// Stand-in for the native PDF core: a page to be added to a document (its fields are named by the callers still to come).
package com.pspdfkit.internal.jni;

public final class NativeNewPageConfiguration {
}
