package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pspdfkit.R
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ViewUtils {

  private const val TOUCH_RECT_SIZE_INCREASE_DP = 10
  private const val LOG_TAG = "PSPDFKit.Internal.ViewUtils"

  /**
   * Increase the view rect by 10 dp (in every direction) for touch event handling.
   *
   * @param rect The rectangle that is expanded.
   * @return A [Rect] that has the size of the rect increased by 10dp.
   */
  @JvmStatic
  fun ensureTouchableRect(
    ctx: Context,
    rect: RectF,
  ): Rect {
    // The dp value is truncated to whole pixels. Example: 10 dp at density 2.625 gives 26 px,
    // added on each side.
    val touchRectSizeIncrease = dpToPx(ctx, TOUCH_RECT_SIZE_INCREASE_DP)
    val expandedRect = Rect()
    // roundOut rounds outward (floor for left/top, ceil for right/bottom), so the integer rect
    // always covers the float rect before the padding is added.
    rect.roundOut(expandedRect)
    expandedRect.left -= touchRectSizeIncrease
    expandedRect.right += touchRectSizeIncrease
    expandedRect.top -= touchRectSizeIncrease
    expandedRect.bottom += touchRectSizeIncrease
    return expandedRect
  }

  /**
   * Ensures that a given [RectF] has minimum the given [Size]. The given [rect] will be expanded
   * with the difference between [rect] and [minimumSize]
   *
   * @param rect The rect to expand.
   * @param minimumSize The minimum size of the view.
   */
  @JvmStatic
  fun ensureMinimumSize(
    rect: RectF,
    minimumSize: Size,
  ) {
    // Growth is split evenly so the rect stays centred. Example: width 30 with minimum 44 moves
    // left by 7 and right by 7. A rect that is already large enough is left unchanged, never
    // shrunk.
    val widthDiff = minimumSize.width - rect.width()
    if (widthDiff > 0f) {
      rect.left -= widthDiff / 2f
      rect.right += widthDiff / 2f
    }

    val heightDiff = minimumSize.height - rect.height()
    if (heightDiff > 0f) {
      rect.top -= heightDiff / 2f
      rect.bottom += heightDiff / 2f
    }
  }

  /**
   * Converts dip units to pixel values.
   *
   * @see TypedValue.applyDimension
   */
  @JvmStatic
  fun dpToPx(
    ctx: Context,
    dp: Int,
  ): Int {
    val scale = ctx.resources.displayMetrics
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      dp.toFloat(),
      scale,
    ).toInt()
  }

  /**
   * Converts dip units to pixel values.
   * Same as static method [dpToPx] but keep a parameterized return value.
   *
   * @see TypedValue.applyDimension
   */
  @JvmStatic
  fun dpToPx(
    ctx: Context,
    dp: Float,
  ): Float {
    return dpToPx(ctx.resources.displayMetrics, dp)
  }

  /**
   * Converts dip units to pixel values.
   *
   * @see TypedValue.applyDimension
   */
  fun dpToPx(
    displayMetrics: DisplayMetrics,
    dp: Float,
  ): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
  }

  /**
   * Converts sp units to pixel values.
   * sp units are scaled with user preferences, so this is ideal for text sizes.
   */
  @JvmStatic
  fun spToPx(
    context: Context,
    sp: Float,
  ): Int {
    val scale = context.resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, scale).toInt()
  }

  fun pxToDp(
    px: Float,
    context: Context,
  ): Float {
    // Uses densityDpi/160 rather than the float density, so the result follows the density bucket.
    // Example: densityDpi 480 divides px by 3.
    return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
  }

  fun pxToSp(
    px: Float,
    context: Context,
  ): Float {
    // Divides by scaledDensity, which includes the user's font scale, so the result mirrors
    // spToPx.
    return px / context.resources.displayMetrics.scaledDensity
  }

  /**
   * Force layout direction to LTR for views.
   *
   * @param v View to set layout direction to.
   */
  @JvmStatic
  fun setLayoutDirectionLtr(v: View) {
    v.layoutDirection = View.LAYOUT_DIRECTION_LTR
  }

  /**
   * Check the context for RTL (right to left) layout direction.
   * Only RTL is checked for, this is not a LTR check. A invalid or inaccessible context will return false.
   */
  @JvmStatic
  fun isLayoutDirectionRtl(context: Context?): Boolean {
    // A null context yields false rather than throwing.
    return null != context && context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
  }

  /**
   * Run a OnPreDrawListener, but remove it once it returns true.
   */
  @JvmStatic
  fun runOnceOnPreDraw(
    view: View,
    listener: ViewTreeObserver.OnPreDrawListener,
  ) {
    view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        // The listener is removed before the callback runs, so it fires at most once even if the
        // callback triggers another pre-draw. The callback's return value still decides whether
        // this frame is drawn.
        view.viewTreeObserver.removeOnPreDrawListener(this)
        return listener.onPreDraw()
      }
    })
  }

  /**
   * Run a OnGlobalLayoutListener, but remove it once it was run.
   */
  @JvmStatic
  fun runOnceOnGlobalLayout(
    view: View,
    listener: ViewTreeObserver.OnGlobalLayoutListener,
  ) {
    view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        listener.onGlobalLayout()
      }
    })
  }

  @JvmStatic
  fun animateBackgroundChange(
    view: View,
    background: Drawable,
    duration: Int,
  ) {
    // With no existing background, the transition starts from transparent so the new background
    // fades in.
    val current = view.background
      ?: ColorDrawable(Color.TRANSPARENT)
    val transition = TransitionDrawable(arrayOf(current, background))
    // The transition is started before it is installed, which begins the crossfade immediately.
    transition.startTransition(duration)
    ViewCompat.setBackground(view, transition)
  }

  /**
   * Get a shadow [GradientDrawable] with the given orientation, and given alpha. Orientation specifies the direction the shadow starts and ends.
   *
   * Eg: GradientDrawable.Orientation.BOTTOM_TOP is used to create a shadow going from the bottom of the view to the top.
   */
  @JvmStatic
  fun getViewShadowDrawable(orientation: GradientDrawable.Orientation?): GradientDrawable {
    // The shadow fades from a translucent grey (alpha 70 of 255) to transparent along the given
    // orientation.
    return GradientDrawable(orientation, intArrayOf(Color.argb(70, 80, 80, 80), Color.TRANSPARENT))
  }

  @JvmStatic
  fun setRoundedCornersBackground(
    view: View,
    @ColorInt color: Int,
    cornerRadii: FloatArray,
  ) {
    val drawable = GradientDrawable()
    drawable.shape = GradientDrawable.RECTANGLE
    drawable.cornerRadii = cornerRadii
    drawable.setColor(color)
    ViewCompat.setBackground(view, drawable)
  }

  /**
   * Changes background drawable of [AlertDialog] to specific color & rounded corners
   *
   * @param dialog            [Dialog] to change background
   * @param backgroundColor   Color of background
   * @param cornerRadius      Radius of corners of background
   */
  @JvmStatic
  fun setAlertDialogBackground(
    dialog: Dialog,
    @ColorInt backgroundColor: Int,
    cornerRadius: Float,
  ) {
    // Returns without effect when the dialog has no window. This check is what makes the later
    // non-null assertion hold.
    if (dialog.window == null) {
      return
    }

    val alertDialogInset = dialog.context.resources.getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset)

    val roundRectDrawable = GradientDrawable().apply {
      setColor(backgroundColor)
      shape = GradientDrawable.RECTANGLE
      setCornerRadius(cornerRadius)
    }
    dialog.window!!.setBackgroundDrawable(
      InsetDrawable(
        roundRectDrawable,
        alertDialogInset,
        alertDialogInset,
        alertDialogInset,
        alertDialogInset
      )
    )
  }

  @JvmStatic
  fun getDrawable(
    context: Context?,
    @DrawableRes drawableRes: Int,
  ): Drawable? {
    // A resource id of 0 means no drawable and returns null without touching the context. Any
    // other id requires a non-null context.
    if (drawableRes == 0) {
      return null
    }

    val drawable = AppCompatResources.getDrawable(context!!, drawableRes)
    if (drawable != null) {
      // mutate() keeps the later wrap or tint from changing the drawable state that other users of
      // the same resource share.
      return DrawableCompat.wrap(drawable.mutate())
    }
    return null
  }

  @JvmStatic
  fun getDrawable(
    context: Context?,
    @DrawableRes drawableRes: Int,
    @ColorInt tint: Int,
  ): Drawable? {
    if (drawableRes == 0) {
      return null
    }

    val drawable = AppCompatResources.getDrawable(context!!, drawableRes)
    if (drawable != null) {
      val mutableDrawable = drawable.mutate()
      return tintDrawable(mutableDrawable, tint)
    }
    return null
  }

  @JvmStatic
  fun tintDrawable(
    drawable: Drawable,
    @ColorInt tint: Int,
  ): Drawable {
    val compatDrawable = DrawableCompat.wrap(drawable)
    DrawableCompat.setTint(compatDrawable, tint)
    return compatDrawable
  }

  @JvmStatic
  fun tintDrawable(
    drawable: Drawable,
    tintList: ColorStateList?,
  ): Drawable {
    val compatDrawable = DrawableCompat.wrap(drawable)
    DrawableCompat.setTintList(compatDrawable, tintList)
    return compatDrawable
  }

  @JvmStatic
  fun tintDrawable(
    drawable: Drawable,
    @ColorInt tint: Int,
    tintMode: PorterDuff.Mode?,
  ): Drawable {
    val compatDrawable = tintDrawable(drawable, tint)
    DrawableCompat.setTintMode(compatDrawable, tintMode)
    return compatDrawable
  }

  @JvmStatic
  fun tintView(
    view: View,
    @ColorInt tint: Int,
  ) {
    val background = view.background
    ViewCompat.setBackground(view, tintDrawable(background, tint))
  }

  fun tintViewDrawable(
    view: ImageView,
    @ColorInt tint: Int,
  ) {
    val background = view.drawable ?: return
    view.setImageDrawable(tintDrawable(background, tint))
  }

  @JvmStatic
  fun tintCompoundDrawablesWithIntrinsicBounds(
    textView: TextView,
    @ColorInt tint: Int,
  ) {
    val compoundDrawables = TextViewCompat.getCompoundDrawablesRelative(textView)

    // Index order is start, top, end, bottom, matching the relative setter below. Null slots stay
    // null.
    for (i in 0..3) {
      if (compoundDrawables[i] != null) {
        compoundDrawables[i] = tintDrawable(compoundDrawables[i]!!, tint)
      }
    }
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
      textView, compoundDrawables[0], compoundDrawables[1], compoundDrawables[2],
      compoundDrawables[3],
    )
  }

  /**
   * Set padding to a view equal to all directions (top, left, right, bottom).
   *
   * @param view   View to change padding for.
   * @param resId  Dimension that should be used for all directions.
   */
  fun setPadding(
    view: View,
    context: Context,
    @DimenRes resId: Int,
  ) {
    val padding = context.resources.getDimensionPixelOffset(resId)
    view.setPadding(padding, padding, padding, padding)
  }

  @JvmStatic
  fun slopThresholdHit(
    c: Context,
    p1: Point,
    p2: Point,
  ): Boolean {
    return slopThresholdHit(c, p1.x, p1.y, p2.x, p2.y)
  }

  @JvmStatic
  fun slopThresholdHit(
    c: Context,
    x1: Int,
    y1: Int,
    x2: Int,
    y2: Int,
  ): Boolean {
    // Compares the Euclidean distance against the platform touch slop in pixels. Example: (0,0) to
    // (3,4) is a distance of 5, so this is true only when scaledTouchSlop is below 5.
    return sqrt(
      (y2 - y1).toDouble().pow(2.0) + (x2 - x1).toDouble()
        .pow(2.0),
    ) > ViewConfiguration.get(c).scaledTouchSlop
  }

  @JvmStatic
  fun addListViewFooter(
    listView: ListView,
    footerView: View,
    isSelectable: Boolean,
  ) {
    // The zero-height spacer is added as selectable even when the footer itself is not.
    if (!isSelectable) {
      // A non-selectable footer is preceded by an empty, zero-height footer view.
      val separatorView = View(listView.context)
      separatorView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
      listView.addFooterView(separatorView, null, true)
    }

    listView.addFooterView(footerView, null, isSelectable)
  }

  @JvmStatic
  fun getActivity(context: Context): Activity? {
    var currentContext = context
    // Walks down the ContextWrapper chain until an Activity is found. A context that is not a
    // ContextWrapper ends the walk, and the result is null.
    while (currentContext is ContextWrapper) {
      if (currentContext is Activity) {
        return currentContext
      }
      currentContext = currentContext.baseContext
    }
    return null
  }

  @JvmStatic
  fun getFragmentManager(context: Context): FragmentManager? {
    val activity = getActivity(context)
    return if (activity is FragmentActivity) activity.supportFragmentManager else null
  }

  fun requireFragmentManager(view: View): FragmentManager {
    val context = view.context
    val activity = getActivity(context)
    if (activity is FragmentActivity) {
      return activity.supportFragmentManager
    }
    throw IllegalStateException("Can't retrieve fragment manager from view context.")
  }

  /**
   * Retrieves activity from the given view's context.
   *
   * @return Activity that contains the given view.
   * @throws IllegalStateException when activity can't be found.
   */
  @JvmStatic
  fun getActivity(view: View): Activity {
    // Same walk as the Context overload, but a missing Activity throws instead of returning null.
    var currentContext = view.context
    while (currentContext is ContextWrapper) {
      if (currentContext is Activity) {
        return currentContext as Activity
      }
      currentContext = currentContext.baseContext
    }
    throw IllegalStateException("Can't retrieve activity from view context.")
  }

  @JvmStatic
  @SuppressLint("Recycle")
  fun getDefaultValueAnimatorDuration(): Long {
    // A freshly constructed ValueAnimator reports the default duration. It is never started, so
    // the Recycle lint warning is suppressed.
    return ValueAnimator().getDuration()
  }

  @JvmStatic
  fun isInView(
    view: View,
    e: MotionEvent,
  ): Boolean {
    val x = e.x
    val y = e.y
    // The event coordinates are compared against the view's bounds in its parent. Left/top are
    // inclusive and right/bottom exclusive, so the event must be relative to that parent.
    return x >= view.left && x < view.right && y >= view.top && y < view.bottom
  }

  /**
   * Dispatches a touch event to the child view.
   *
   * @param ev The MotionEvent that will be dispatched.
   * @return true if the event was processed.
   */
  @JvmStatic
  @UiThread
  fun dispatchTouchToChildView(
    view: View,
    ev: MotionEvent,
  ): Boolean {
    // Without a parent the event is never dispatched and false is returned; otherwise the result
    // is whatever the child's dispatchTouchEvent reports.
    val parentView = view.parent
    if (parentView != null) {
      // The disallow request is made only on ACTION_DOWN. Repeating it on every event would
      // needlessly invoke onInterceptTouchEvent on other views.
      if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
        // For the first event, stop parents from intercepting touch.
        // Don't do this every event, so that we don't cause onInterceptTouchEvent() on other views.
        parentView.requestDisallowInterceptTouchEvent(true)
      }
      // Local location of child view
      val x = -view.left.toFloat()
      val y = -view.top.toFloat()
      // Offset
      ev.offsetLocation(x, y)
      // The same MotionEvent instance is shifted in place, so the opposite offset must follow even
      // when the child consumes the event; otherwise the parent keeps seeing shifted coordinates.
      val handled = view.dispatchTouchEvent(ev)
      // Restore location
      ev.offsetLocation(-x, -y)
      return handled
    }
    return false
  }

  /**
   * Clear focus of the currently focused view on top level.
   *
   * @return `true` if a view was focused, `false` otherwise.
   */
  suspend fun clearCurrentFocus(view: View): Boolean {
    // Focus is read and cleared on the main dispatcher, so callers may suspend here from any
    // dispatcher.
    return withContext(Dispatchers.Main) {
      try {
        // getActivity throws IllegalStateException when the view's context has no Activity; the
        // catch below turns that into false instead of a crash.
        val focusedView = getActivity(view).currentFocus
        if (focusedView != null) {
          focusedView.clearFocus()
          true
        } else {
          false
        }
      } catch (ignored: Exception) {
        // Do not crash when this fails. We ignore it.
        PdfLog.i(
          LOG_TAG,
          "Awaiting for safe closing failed and the exception was ignored.",
        )
        false
      }
    }
  }
}
