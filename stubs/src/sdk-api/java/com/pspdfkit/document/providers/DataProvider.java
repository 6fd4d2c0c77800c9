// Compile-only copy of an SDK type named by the native core stand-in; the jar leaves it out and the SDK module supplies it.
package com.pspdfkit.document.providers;

public interface DataProvider {
    long getSize();

    byte[] read(long size, long offset);
}
