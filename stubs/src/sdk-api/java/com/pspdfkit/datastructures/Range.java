// Compile-only copy of an SDK type named by the native core stand-in; the jar leaves it out and the SDK module supplies it.
package com.pspdfkit.datastructures;

public final class Range {
    private final int startPosition;
    private final int length;

    public Range(int startPosition, int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }
}
