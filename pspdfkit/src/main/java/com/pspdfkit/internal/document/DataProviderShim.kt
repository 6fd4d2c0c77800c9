package com.pspdfkit.internal.document

import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.document.providers.WritableDataProvider
import com.pspdfkit.internal.jni.NativeDataDescriptor
import com.pspdfkit.internal.jni.NativeDataProvider

/** Lets the native core read the bytes of a [DataProvider], and rewrite them where it is writable. */
class DataProviderShim(val dataProvider: DataProvider) : NativeDataProvider() {

    override fun getSize(): Long = dataProvider.size

    override fun read(size: Long, offset: Long): ByteArray = dataProvider.read(size, offset)

    override fun write(data: ByteArray): Boolean {
        val writable = dataProvider as? WritableDataProvider ?: return false
        return writable.startWrite(WritableDataProvider.WriteMode.REWRITE_FILE) && writable.write(data) && writable.finishWrite()
    }

    companion object {
        /** A descriptor for a document source that is read from [dataProvider]. */
        @JvmStatic
        fun createNativeDataDescriptor(dataProvider: DataProvider, password: String?): NativeDataDescriptor =
            NativeDataDescriptor(null, DataProviderShim(dataProvider), password, null, null)
    }
}
