package com.pspdfkit.internal.utilities

/**
 * Set of IO utility methods.
 */
object IOUtils {

    /**
     * If the incoming short buffer is little-endian, will reverse it to big-endian and vice-versa.
     */
    @JvmStatic
    fun reverseShortBufferEndian(byteArray: ByteArray) {
        var i = 0
        // Stopping at size - 1 means a trailing odd byte has no partner and is left in place, so a
        // 5-byte array swaps only the first two pairs.
        while (i < byteArray.size - 1) {
            val msb = byteArray[i]
            val lsb = byteArray[i + 1]

            byteArray[i] = lsb
            byteArray[i + 1] = msb
            i += 2
        }
    }
}
