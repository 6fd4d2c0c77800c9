/*
 * Streams a DataProvider's bytes through one cursor, position, which read and skip advance and
 * which mark and reset save and restore. Nothing is buffered: each read fetches only the requested
 * slice from the provider at the current position.
 */
package com.pspdfkit.internal.document.providers

import com.pspdfkit.document.providers.DataProvider
import java.io.InputStream

/** Reads a [DataProvider] from start to end as an [InputStream]. */
internal class InputStreamAdapter(private val dataProvider: DataProvider) : InputStream() {
    private var position = 0L
    private var mark = 0L

    override fun read(): Int {
        val buffer = ByteArray(1)
        // Masking to 0..255 keeps a byte of 0xFF from being taken as the end-of-stream value -1.
        return if (read(buffer, 0, 1) == 1) buffer[0].toInt() and 0xff else -1
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val remaining = dataProvider.size - position
        if (len == 0) return 0
        if (remaining <= 0) return -1
        // Asks for no more than what is left, e.g. size 100 at position 95 with len 10 requests 5
        // bytes.
        val data = dataProvider.read(minOf(len.toLong(), remaining), position)
        if (data.isEmpty()) return -1
        System.arraycopy(data, 0, b, off, data.size)
        position += data.size
        return data.size
    }

    override fun skip(n: Long): Long {
        // A negative n skips nothing.
        val skipped = n.coerceIn(0, maxOf(0, dataProvider.size - position))
        position += skipped
        return skipped
    }

    override fun available(): Int = (dataProvider.size - position).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()

    override fun markSupported() = true

    override fun mark(readlimit: Int) {
        mark = position
    }

    override fun reset() {
        position = mark
    }
}
