package com.pspdfkit.internal.datastructures

internal data class InternalSize(val width: Int, val height: Int) {

    /**
     * Zero is allowed, so empty sizes such as Zero are valid, but any negative side throws
     * IllegalArgumentException.
     */
    init {
        require(width >= 0 && height >= 0) {
            "Negative size not allowed. width was $width, height was $height."
        }
    }

    companion object {

        val Zero = InternalSize(0, 0)
    }
}
