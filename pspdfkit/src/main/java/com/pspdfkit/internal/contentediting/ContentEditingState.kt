/*
 * Carries a page index across Android parcelling. writeToParcel writes a single int, and the
 * parcel constructor reads it back through CREATOR.
 */
package com.pspdfkit.internal.contentediting

import android.os.Parcel
import android.os.Parcelable

internal class ContentEditingState private constructor() : Parcelable {

    var pageIndex: Int = 0

    constructor(pageIndex: Int) : this() {
        this.pageIndex = pageIndex
    }

    /**
     * This reads exactly the one int that writeToParcel writes, so any added field must be written
     * and read in the same order.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageIndex)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ContentEditingState> {
        override fun createFromParcel(parcel: Parcel): ContentEditingState {
            return ContentEditingState(parcel)
        }

        override fun newArray(size: Int): Array<ContentEditingState?> {
            return arrayOfNulls(size)
        }
    }
}
