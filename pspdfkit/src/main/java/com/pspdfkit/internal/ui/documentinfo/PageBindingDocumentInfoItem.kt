/*
 * Represents a document's page binding as one document info entry. It shows a localized name for
 * the left-edge or right-edge binding, with a fallback for any other value. It hides itself when
 * the binding is unknown. It survives parceling by writing the base item's fields followed by the
 * binding's ordinal.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.utilities.LocalizationUtils

@StabilityInferred(parameters = 0)
class PageBindingDocumentInfoItem : DocumentInfoItem {

  var currentPageBinding: PageBinding

  /**
   * The base item receives the enum's raw toString, while getLabelValue supplies the localized
   * text.
   */
  constructor(context: Context, currentPageBinding: PageBinding) : super(
      DocumentInfoItem.Type.PAGE_BINDING,
      LocalizationUtils.getString(context, R.string.pspdf__page_binding),
      currentPageBinding.toString(),
      true,
  ) {
    this.currentPageBinding = currentPageBinding
  }

  constructor(parcel: Parcel) : super(parcel) {
    // This must run after the base fields are read, matching the order in writeToParcel. The
    // ordinal indexes PageBinding.values(), so reordering that enum would restore a different
    // binding.
    currentPageBinding = PageBinding.values()[parcel.readInt()]
  }

  override fun getLabelValue(context: Context): String {
    // Any binding other than the two edges, UNKNOWN included, falls back to the unknown label.
    return when {
      currentPageBinding == PageBinding.LEFT_EDGE -> {
        LocalizationUtils.getString(context, R.string.pspdf__page_binding_left_edge)
      }
      currentPageBinding == PageBinding.RIGHT_EDGE -> {
        LocalizationUtils.getString(context, R.string.pspdf__page_binding_right_edge)
      }
      else -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
    }
  }

  override fun isHidden() = currentPageBinding == PageBinding.UNKNOWN

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
    parcel.writeInt(currentPageBinding.ordinal)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<PageBindingDocumentInfoItem> {
    override fun createFromParcel(parcel: Parcel): PageBindingDocumentInfoItem {
      return PageBindingDocumentInfoItem(parcel)
    }

    override fun newArray(size: Int): Array<PageBindingDocumentInfoItem?> {
      return arrayOfNulls(size)
    }
  }
}
