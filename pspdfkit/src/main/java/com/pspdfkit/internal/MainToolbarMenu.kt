/*
 * Builds the PDF activity's main toolbar menu and answers the toolbar controller's
 * MenuItemProvider questions. getMenuOptions decides which option ids appear, using the activity
 * configuration, runtime feature availability and device support. The other methods give each id
 * its title, icon, show-as-action policy and enabled state. Two mutable inputs drive these
 * answers: the document set through setDocument, which gates enabled state, and the display mode
 * set through setDisplayMode, which selects activated icons and tint. Callers must set the
 * document before querying, since every option reports disabled while it is null.
 */
package com.pspdfkit.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import androidx.core.graphics.drawable.DrawableCompat
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfReaderView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MainToolbarMenu(
  private val context: Context,
  private val configuration: PdfActivityConfiguration
) : MainToolbarController.MenuItemProvider {
  /**
   * Created once from the context; supplies the normal and activated drawable for each option plus
   * the two tint colors used below.
   */
  private val iconSet = MenuIconSet(context)
  /**
   * While this is null, isMenuOptionEnabled returns false for every id, so each icon is drawn at
   * half alpha.
   */
  private var document: PdfDocument? = null

  // Display mode values: 2 thumbnail grid, 3 outline, 4 search, 5 annotation editing, 6 reader view.
  private var displayMode = 1

  /**
   * Only stores the reference and triggers no refresh, so the toolbar must query titles, icons and
   * enabled state again to reflect it.
   */
  fun setDocument(document: PdfDocument?) {
    this.document = document
  }

  /**
   * Like setDocument, this only stores the value; icons pick it up on their next getMenuItemIcon
   * call.
   */
  fun setDisplayMode(displayMode: Int) {
    this.displayMode = displayMode
  }

  /**
   * The returned ids follow the order of the checks below, and each id is added at most once. The
   * document plays no part here, so an option can be listed yet later report disabled.
   */
  override fun getMenuOptions(): List<Int> {
    val menuOptions = mutableListOf<Int>()
    val annotationState = PspdfkitRuntime.getFeatureAvailability()

    val featureAvailability = PspdfkitRuntime.getFeatureAvailability()
    // Annotation editing appears only when the runtime has the editing feature and the
    // configuration also enables editing.
    synchronized(featureAvailability) {
      if (featureAvailability.hasAnnotationEditingFeature() && configuration.configuration.isAnnotationEditingEnabled) {
        menuOptions.add(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
      }
    }

    // With the signature tool enabled, the item is added in two cases. The first is when the
    // runtime has signatures but not annotation editing. The second is when the configuration
    // forces the button into the main toolbar. With editing present and no forcing, no signature
    // item is added.
    if (annotationState.isAnnotationToolEnabled(configuration.configuration, AnnotationTool.SIGNATURE)) {
      synchronized(annotationState) {
        if (!annotationState.hasAnnotationEditingFeature() && annotationState.hasSignatureFeature()) {
          menuOptions.add(PdfActivity.MENU_OPTION_SIGNATURE)
        } else if (configuration.isSignatureButtonPositionForcedInMainToolbar) {
          menuOptions.add(PdfActivity.MENU_OPTION_SIGNATURE)
        }
      }
    }

    // Added if any one of the three list views is enabled, even before the document's outline is
    // known; isMenuOptionEnabled checks hasOutline later.
    if (configuration.isOutlineEnabled ||
      configuration.isAnnotationListEnabled ||
      configuration.isBookmarkListEnabled
    ) {
      menuOptions.add(PdfActivity.MENU_OPTION_OUTLINE)
    }

    // The configuration flag alone is not enough, because the device must also support the reader
    // view.
    if (configuration.isReaderViewEnabled &&
      PdfReaderView.doesDeviceSupportReaderView(context)
    ) {
      menuOptions.add(PdfActivity.MENU_OPTION_READER_VIEW)
    }

    if (configuration.isSearchEnabled) {
      menuOptions.add(PdfActivity.MENU_OPTION_SEARCH)
    }

    if (configuration.isSettingsItemEnabled) {
      menuOptions.add(PdfActivity.MENU_OPTION_SETTINGS)
    }

    // Shown when either document sharing or printing is available. With sharing off, the same id
    // is titled and drawn as print.
    if (configuration.configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING) ||
      DocumentPrintManager.get().isPrintingAvailable(configuration)
    ) {
      menuOptions.add(PdfActivity.MENU_OPTION_SHARE)
    }

    if (configuration.isThumbnailGridEnabled) {
      menuOptions.add(PdfActivity.MENU_OPTION_THUMBNAIL_GRID)
    }

    // Document info gets its own item only when it is both enabled and shown separately.
    if (configuration.isDocumentInfoViewEnabled && configuration.isDocumentInfoViewSeparated) {
      menuOptions.add(PdfActivity.MENU_OPTION_DOCUMENT_INFO)
    }

    return menuOptions
  }

  /**
   * On phones, document info goes to the overflow menu, while on tablets it always shows; every
   * other id is always shown as an action.
   */
  override fun getMenuItemShowAsAction(id: Int): Int {
    return when (id) {
      PdfActivity.MENU_OPTION_DOCUMENT_INFO -> {
        if (DeviceUtils.isTablet(context)) {
          MenuItem.SHOW_AS_ACTION_ALWAYS
        } else {
          MenuItem.SHOW_AS_ACTION_NEVER
        }
      }
      else -> MenuItem.SHOW_AS_ACTION_ALWAYS
    }
  }

  /**
   * Unknown ids map to resource 0 and return an empty string rather than null.
   */
  override fun getMenuItemTitle(id: Int): String? {
    val stringResId = when (id) {
      PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> R.string.pspdf__annotations
      PdfActivity.MENU_OPTION_SIGNATURE -> R.string.pspdf__signature
      PdfActivity.MENU_OPTION_OUTLINE -> R.string.pspdf__activity_menu_outline
      PdfActivity.MENU_OPTION_SEARCH -> R.string.pspdf__activity_menu_search
      PdfActivity.MENU_OPTION_SETTINGS -> R.string.pspdf__activity_menu_settings
      PdfActivity.MENU_OPTION_READER_VIEW -> R.string.pspdf__activity_menu_reader_view
      PdfActivity.MENU_OPTION_SHARE -> {
        val isDocumentSharingEnabled = configuration.configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING)
        if (isDocumentSharingEnabled) {
          R.string.pspdf__share
        } else {
          // If the document sharing feature is disabled, but the print button still exist, the share button
          // only has printing related functions.
          R.string.pspdf__print
        }
      }
      PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> R.string.pspdf__activity_menu_pagegrid
      PdfActivity.MENU_OPTION_DOCUMENT_INFO -> R.string.pspdf__document_info
      else -> 0
    }
    return if (stringResId != 0) LocalizationUtils.getString(context, stringResId, null) else ""
  }

  override fun getMenuItemIcon(id: Int): Drawable? {
    val drawable = when (id) {
      // Each option has an activated variant chosen by display mode, except share, which switches
      // between share and print icons by configuration.
      PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> if (isActiveInMode(id)) iconSet.editAnnotationsIconActivated else iconSet.editAnnotationsIcon
      PdfActivity.MENU_OPTION_SIGNATURE -> if (isActiveInMode(id)) iconSet.signatureIconActivated else iconSet.signatureIcon
      PdfActivity.MENU_OPTION_OUTLINE -> if (isActiveInMode(id)) iconSet.outlineIconActivated else iconSet.outlineIcon
      PdfActivity.MENU_OPTION_SEARCH -> if (isActiveInMode(id)) iconSet.searchIconActivated else iconSet.searchIcon
      PdfActivity.MENU_OPTION_SETTINGS -> if (isActiveInMode(id)) iconSet.settingsIconActivated else iconSet.settingsIcon
      PdfActivity.MENU_OPTION_READER_VIEW -> if (isActiveInMode(id)) iconSet.readerViewIconActivated else iconSet.readerViewIcon
      PdfActivity.MENU_OPTION_SHARE -> if (configuration.configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING)) iconSet.shareIcon else iconSet.printIcon
      PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> if (isActiveInMode(id)) iconSet.thumbnailGridIconActivated else iconSet.thumbnailGridIcon
      PdfActivity.MENU_OPTION_DOCUMENT_INFO -> if (isActiveInMode(id)) iconSet.documentInfoIconActivated else iconSet.documentInfoIcon
      else -> null
    }

    drawable?.apply {
      // Enabled items are fully opaque (255), and disabled ones are half transparent (128).
      alpha = if (isMenuOptionEnabled(id)) 255 else 128
      val tint = if (isActiveInMode(id)) iconSet.iconColorActivated else iconSet.iconColor
      DrawableCompat.setTint(this, tint)
    }

    return drawable
  }

  override fun getTintColor(): Int {
    return iconSet.iconColor
  }

  override fun isMenuOptionEnabled(id: Int): Boolean {
    return when (id) {
      // Editing and signing both need the annotations-and-forms permission, and a null document
      // yields false.
      PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS, PdfActivity.MENU_OPTION_SIGNATURE -> {
        document?.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) == true
      }
      PdfActivity.MENU_OPTION_OUTLINE -> {
        // Example: with the outline enabled and both list views disabled, a document without an
        // outline leaves the item listed but disabled.
        document != null && ((configuration.isOutlineEnabled && document?.hasOutline() == true) || configuration.isAnnotationListEnabled || configuration.isBookmarkListEnabled)
      }
      PdfActivity.MENU_OPTION_SHARE -> {
        val isDocumentSharingEnabled = configuration.configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING)
        // Printing is only checked once a document is present, and either printing or sharing then
        // enables the item.
        val isPrintingEnabled = document != null && DocumentPrintManager.get().isPrintingEnabled(configuration, document!!)
        document != null && (isPrintingEnabled || isDocumentSharingEnabled)
      }
      else -> document != null
    }
  }

  /**
   * Annotation editing and signature share mode 5. Settings, share and document info are never
   * active, so they always use the plain tint.
   */
  private fun isActiveInMode(id: Int): Boolean {
    return when {
      id == PdfActivity.MENU_OPTION_THUMBNAIL_GRID && displayMode == 2 -> true
      id == PdfActivity.MENU_OPTION_OUTLINE && displayMode == 3 -> true
      id == PdfActivity.MENU_OPTION_SEARCH && displayMode == 4 -> true
      id == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS && displayMode == 5 -> true
      id == PdfActivity.MENU_OPTION_SIGNATURE && displayMode == 5 -> true
      id == PdfActivity.MENU_OPTION_READER_VIEW && displayMode == 6 -> true
      else -> false
    }
  }
}
