package com.pspdfkit.internal.document

import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.jni.NativeDataDescriptor
import com.pspdfkit.internal.jni.NativeDataProvider

/** Lets the native core read the bytes of a [DataProvider]. */
class DataProviderShim(val dataProvider: DataProvider) : NativeDataProvider() {

    override fun getSize(): Long = dataProvider.size

    override fun read(size: Long, offset: Long): ByteArray = dataProvider.read(size, offset)

    companion object {
        /** A descriptor for a document source that is read from [dataProvider]. */
        @JvmStatic
        fun createNativeDataDescriptor(dataProvider: DataProvider, password: String?): NativeDataDescriptor =
            NativeDataDescriptor(null, DataProviderShim(dataProvider), password, null, null)
    }
}
