package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The drag, expand and hide behaviour of the inspector's [BottomSheetLayout] inside its
 * coordinator layout; the bottom sheet behaviour of the material components does the work.
 */
class BottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    com.google.android.material.bottomsheet.BottomSheetBehavior<V>(context, attrs) {

    /** Told when the sheet moves and when its state changes. */
    abstract class BottomSheetCallback : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback()
}
