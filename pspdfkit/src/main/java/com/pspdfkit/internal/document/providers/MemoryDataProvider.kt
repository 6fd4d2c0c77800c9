/*
 * Serves slices of an in-memory byte array as a DataProvider, and a parcel carries only the bytes.
 * The random uid is made per instance, so a provider rebuilt from a parcel gets a new one.
 */
package com.pspdfkit.internal.document.providers

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.document.providers.DataProvider
import java.util.UUID

/** A [DataProvider] over bytes held in memory. */
internal class MemoryDataProvider(private val data: ByteArray) : DataProvider {
    private val uid = UUID.randomUUID().toString()

    override fun getSize(): Long = data.size.toLong()

    override fun getUid(): String = uid

    override fun getTitle(): String? = null

    override fun read(size: Long, offset: Long): ByteArray {
        // Both ends are clamped, e.g. 10 bytes with offset 8 and size 5 gives bytes 8 to 10, and
        // an offset past the end gives an empty array.
        val start = offset.coerceIn(0, getSize()).toInt()
        val end = (offset + size).coerceIn(start.toLong(), getSize()).toInt()
        return data.copyOfRange(start, end)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(data)
    }

    companion object CREATOR : Parcelable.Creator<MemoryDataProvider> {
        /**
         * A null array from the parcel becomes an empty provider.
         */
        override fun createFromParcel(source: Parcel) = MemoryDataProvider(source.createByteArray() ?: ByteArray(0))

        override fun newArray(size: Int) = arrayOfNulls<MemoryDataProvider>(size)
    }
}
