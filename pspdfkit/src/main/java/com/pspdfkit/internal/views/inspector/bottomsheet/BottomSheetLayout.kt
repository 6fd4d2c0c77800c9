package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper
import kotlin.math.min

/**
 * Wrapper around the bottom sheet content view that is responsible for styling the
 * view and handling of the show / hide events.
 *
 * This view is expected to be a child of [CoordinatorLayout] and handles dragging
 * with the help of [BottomSheetBehavior].  The order of operations starts with
 * [BottomSheetLayout.show].
 *
 *
 * Next the [BottomSheetBehavior] is set to the expanded state and
 * waits for the frame to finish with the layout.  Afterward it runs the show animation, followed
 * by the [BottomSheetLayout.onShow] method.
 *
 * If [BottomSheetLayout.hide] is called with `animate = true` the hide animation is run,
 * afterwards the layout is hidden.  Since the behavior gets modified we have to detect when
 * the hidden state occurs from dragging the layout.  In this case we immediately hide the
 * view.
 */
class BottomSheetLayout<V> : FrameLayout where V : View, V : BottomSheetContentViewInterface {

    private val animationCoordinator = BottomSheetAnimationCoordinator(this)

    interface BottomSheetVisibilityListener {

        fun onShow(bottomSheetLayout: BottomSheetLayout<*>)

        fun onHide(bottomSheetLayout: BottomSheetLayout<*>)
    }

    private var callback: BottomSheetVisibilityListener? = null

    private var parentHeight: Int = Int.MAX_VALUE

    private var minBottomSheetHeight: Int = 0
    private var maxBottomSheetHeight: Int = 0

    private var bottomInset: Int = 0

    private var lastContentHeight = 0

    private lateinit var contentView: V

    /**
     * Behavior is handling dragging and expanded/collapsed states automatically.
     */
    lateinit var behavior: BottomSheetBehavior<BottomSheetLayout<V>>
        private set

    private val minHeight: Int
        get() {
            val min = minBottomSheetHeight + bottomInset
            // The minimum is capped by maxHeight, so the minimum never exceeds the maximum even
            // when the inset or content minimum is large.
            return Math.min(Math.max(min, contentView.minimumHeight), maxHeight)
        }

    private val maxHeight: Int
        get() {
            val contentViewMaxHeight = contentView.maximumHeight
            // The maximum height never exceeds the height available in the parent.
            val maxHeight = min(maxBottomSheetHeight, contentViewMaxHeight)
            // parentHeight starts at Int.MAX_VALUE, so until the first measure only the configured
            // and content limits apply.
            return maxHeight.coerceAtMost(parentHeight)
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, contentView: V) : super(context) {
        init()

        setContentView(contentView)
    }

    private fun init() {
        val baseTypedArray = PropertyInspectorViewHelper.getPropertyInspectorStyle(context)
        minBottomSheetHeight = baseTypedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
                ViewUtils.dpToPx(context, DEFAULT_MIN_HEIGHT_DP))
        maxBottomSheetHeight = baseTypedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
                ViewUtils.dpToPx(context, DEFAULT_MAX_HEIGHT_DP))
        val maxWidth = baseTypedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
                ViewUtils.dpToPx(context, DEFAULT_MAX_WIDTH_DP))
        val backgroundColor = baseTypedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE)
        // The style array is recycled once every value has been read; it must not be used
        // afterwards.
        baseTypedArray.recycle()

        ViewCompat.setElevation(this, ViewUtils.dpToPx(context, BOTTOM_SHEET_ELEVATION_DP).toFloat())
        // Round the corners if the bottom-sheet is displayed in a floating way.
        val screenWidth = resources.displayMetrics.widthPixels
        // A screen narrower than the maximum width gets a full-width sheet with square corners;
        // otherwise the sheet floats and its top corners are rounded.
        if (screenWidth < maxWidth) {
            setBackgroundColor(backgroundColor)
        } else {
            // Corner radius is slightly larger than the inspector corner radius dimension.
            val cornerRadius = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2
            // The radii array pairs x and y for top-left, top-right, bottom-right and bottom-left,
            // so only the top corners are rounded.
            ViewUtils.setRoundedCornersBackground(this, backgroundColor, floatArrayOf(cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), 0f, 0f, 0f, 0f))
        }

        // When we have a smaller screen we let the inspector fill the width.
        val layoutParams = CoordinatorLayout.LayoutParams(if (screenWidth < maxWidth) CoordinatorLayout.LayoutParams.MATCH_PARENT else maxWidth, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        behavior = BottomSheetBehavior<BottomSheetLayout<V>>(context, null)
        behavior.setHideable(true)
        behavior.setFitToContents(true)
        behavior.setSkipCollapsed(true)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // 5 is the hidden state.
                if (newState == 5) {
                    onHide()
                }
            }
        })
        layoutParams.behavior = behavior
        setLayoutParams(layoutParams)
        setId(R.id.pspdf__bottom_sheet_layout)
    }

    fun setContentView(contentView: V) {
        this.contentView = contentView
        removeAllViews()
        // Clearing the measured height makes the next measure treat the new content as a first
        // layout, so no height change animation runs.
        resetMeasurementState()
        addView(contentView)
    }

    private fun resetMeasurementState() {
        lastContentHeight = 0
        // A measured height of zero is what onMeasure checks to skip animating.
        setMeasuredDimension(0, 0)
    }

    fun setCallback(callback: BottomSheetVisibilityListener?) {
        this.callback = callback
    }

    /**
     * @param animate If true the view will be animated when it appears.
     */
    fun show(animate: Boolean) {
        visibility = View.VISIBLE
        // 3 is the expanded state.
        behavior.state = 3
        if (animate) {
            // The show animation waits for pre-draw so that height is measured before it is used
            // as the starting offset.
            ViewUtils.runOnceOnPreDraw(this) {
                animationCoordinator.animateShow()
                true
            }
        } else {
            // Important: We may have set the translationY during the animation.
            // Make sure to reset it to zero!
            animationCoordinator.cancel()
            // A cancelled animation can leave a partial translationY, so it is cleared before the
            // sheet is shown without animating.
            translationY = 0f
            onShow()
        }
    }

    /**
     * @param animate If true the view will be animated out and fully hidden on completion.
     */
    fun hide(animate: Boolean) {
        // The behavior callback also hides the sheet when the user drags it down.
        // 5 is the hidden state.
        behavior.state = 5
        if (animate) {
            animationCoordinator.animateHide()
        } else {
            // Without animation the sheet is hidden at once; with animation onHide runs from the
            // animation's end action.
            onHide()
        }
    }

    internal fun onShow() {
        callback?.onShow(this)
    }

    internal fun onHide() {
        visibility = View.GONE
        callback?.onHide(this)
    }

    /**
     * Sets the inset that is added to the minimum height of the bottom sheet.
     */
    fun setBottomInset(bottomInset: Int) {
        // Setting the same inset again does nothing and skips the relayout.
        if (this.bottomInset == bottomInset) {
            return
        }

        this.bottomInset = bottomInset
        // Clearing the last height lets the following measure animate to the height that includes
        // the new inset.
        lastContentHeight = 0

        // Force the new inset to be applied.
        requestLayout()
    }

    internal fun setMeasuredHeight(height: Int) {
        // Called after a shrink animation to commit the smaller height the measure pass held back.
        setMeasuredDimension(getMeasuredWidth(), height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // First we adjust the width to our parent.
        var widthMeasureSpec = widthMeasureSpec
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val parentView = parent as View
        val maxWidth = parentView.width
        if (maxWidth < widthSize) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.getMode(widthMeasureSpec))
        }

        parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val listMaxHeight = parentHeight
        // This first pass only lets the content report its own sizes before the sheet height is
        // computed.
        contentView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(listMaxHeight, View.MeasureSpec.AT_MOST))
        val previousMeasuredHeight = measuredHeight
        // The sheet takes the content's suggested height capped by the maximum height, limited
        // below by the minimum and above by the parent; 400 with a parent of 300 gives 300.
        val newMeasuredHeight = MathUtils.clamp(min(contentView.suggestedHeight, maxHeight), minHeight, listMaxHeight)
        var fixedMeasuredHeight = newMeasuredHeight

        // Ensure the child's measure does not override the maximum height calculated in maxHeight.
        contentView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(newMeasuredHeight, View.MeasureSpec.EXACTLY))

        // The first measure, with a previous height of zero, and unchanged heights never animate.
        if (previousMeasuredHeight != 0 && previousMeasuredHeight != newMeasuredHeight) {
            // Check if we should animate.
            if (behavior.state == 3) {
                if (newMeasuredHeight < previousMeasuredHeight) {
                    // While expanded, a shrink keeps the old height until the animation finishes
                    // and commits the new one.
                    fixedMeasuredHeight = previousMeasuredHeight
                }
                // Repeated measures with the same target do not restart an animation that is
                // already running.
                if (lastContentHeight != newMeasuredHeight) {
                    animationCoordinator.animateLayoutHeightChange(previousMeasuredHeight, newMeasuredHeight)
                }
            }
        }
        lastContentHeight = newMeasuredHeight
        // Finally set the new dimensions. Make sure the height does not exceed the available height.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            MathUtils.clamp(fixedMeasuredHeight, suggestedMinimumHeight, parentHeight)
        )
    }

    companion object {
        private const val BOTTOM_SHEET_ELEVATION_DP = 16
        private const val DEFAULT_MIN_HEIGHT_DP = 100
        private const val DEFAULT_MAX_HEIGHT_DP = 400
        private const val DEFAULT_MAX_WIDTH_DP = 480
    }
}
