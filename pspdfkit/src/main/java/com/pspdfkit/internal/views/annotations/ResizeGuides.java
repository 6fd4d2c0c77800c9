package com.pspdfkit.internal.views.annotations;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.MathUtils;

/**
 * This class is responsible for drawing and snapping resize guides.
 * Resize guides can be used to snap the bounding box of the selected annotation resize operation to certain directions or aspect ratios.
 */
public class ResizeGuides {

  /**
   * The layout supplies the zoom scale and the handle centers, and it is invalidated whenever the
   * guide changes.
   */
  @NonNull private final AnnotationSelectionLayout parent;
  @NonNull private final Paint guidePaint;

  /**
   * Amount by which a drawn guide extends past each end handle.
   */
  private final float guideIncrease;
  /**
   * Snap distance in screen units, converted to page units by dividing by the zoom scale.
   */
  private final float guideSnapAllowance;
  @Nullable private AnnotationSelectionLayout.ScaleHandle touchedScaleHandle;
  @Nullable private Path guidePath;

  /**
   * Represented annotation aspect ratio that is considered large enough to not snap it to
   */
  static private final float LARGE_ASPECT_RATIO_THRESHOLD = 3.f;

  public ResizeGuides(@NonNull AnnotationSelectionLayout parent, @NonNull PdfConfiguration config) {
    final AnnotationThemeConfiguration annotationThemeConfiguration = ConfigurationUtils.getAnnotationThemeConfiguration();

    this.parent = parent;

    guideSnapAllowance = config.getResizeGuideSnapAllowance();
    guideIncrease = annotationThemeConfiguration.guideLineIncrease;

    guidePaint = new Paint();
    guidePaint.setColor(annotationThemeConfiguration.guideLineColor);
    guidePaint.setStyle(Paint.Style.STROKE);
    guidePaint.setStrokeWidth(annotationThemeConfiguration.guideLineWidth);

    // The dash pattern comes from configuration. DashPathEffect expects an even number of
    // alternating on and off lengths.
    float[] guideIntervals = new float[config.getGuideLineIntervals().size()];
    for (int i = 0; i < guideIntervals.length; i++) {
      guideIntervals[i] = config.getGuideLineIntervals().get(i);
    }
    PathEffect effect = new DashPathEffect(guideIntervals, 0f);
    guidePaint.setPathEffect(effect);
  }

  @NonNull
  ResizeGuide getActiveResizeGuide() {
    return getGuide(touchedScaleHandle);
  }

  /**
   * Cleans up data structures needed to draw the resize guides.
   */
  public void hideGuides() {
    // Clearing the handle also makes getActiveResizeGuide return NONE.
    this.touchedScaleHandle = null;
    this.guidePath = null;
    parent.invalidate();
  }

  /**
   * Recalculates the resize guides so that their position is in sync with the AnnotationSelectionLayout.
   */
  public void onLayout() {
    calculateGuidePath();
  }

  /**
   * Draws the resize guides if they exist in the first place.
   */
  public void onDraw(@NonNull Canvas canvas) {
    if (guidePath == null) {
      return;
    }
    canvas.drawPath(guidePath, guidePaint);
  }

  /**
   * (Re)calculate the path that will be drawn by onDraw.
   */
  private void calculateGuidePath() {
    // Guides are only calculated while a handle is being touched.
    if (touchedScaleHandle == null) {
      return;
    }

    Pair<Point, Point> points = getGuidePoints(touchedScaleHandle);

    // Without both handle centers nothing can be drawn, so any old guide is removed.
    if (points == null || points.first == null || points.second == null) {
      hideGuides();
    } else {
      int startX = points.first.x;
      int startY = points.first.y;
      int endX = points.second.x;
      int endY = points.second.y;

      switch (getGuide(touchedScaleHandle)) {
        case VERTICAL:
          startY -= guideIncrease;
          endY += guideIncrease;
          break;
        case HORIZONTAL:
          startX -= guideIncrease;
          endX += guideIncrease;
          break;
        case DIAGONAL_TOP_RIGHT:
        case DIAGONAL_TOP_LEFT:
          // Slope of the guide through the two opposite corner handles. The diagonal cases never
          // divide by zero as long as those handle centers differ in x.
          float lineGradient = (float)(endY - startY) / (float)(endX - startX);
          int originalStartX = startX;
          int originalStartY = startY;
          // Extends the diagonal outward on both ends along its own slope. For example, with start
          // (10,10), end (30,50) and an increase of 5, the slope is 2 and the line becomes (5,0)
          // to (35,60).
          int startSign = startX < endX ? 1 : -1;
          startX = (int)(startX - guideIncrease * startSign);
          endX = (int)(endX + guideIncrease * startSign);
          startY = (int)(lineGradient * (startX - originalStartX) + originalStartY);
          endY = (int)(lineGradient * (endX - originalStartX) + originalStartY);
          break;
      }

      guidePath = new Path();
      guidePath.moveTo(startX, startY);
      guidePath.lineTo(endX, endY);
    }

    // Redraws the layout even when only guidePath was replaced.
    parent.invalidate();
  }

  /**
   * This method is called to determine if the bounding box of the selection should be snapped to any guides.
   * The original selection bounding box is passed as well, since snapping is done relative to it.
   * If the bounding box has exactly the minimal size, no snap operation is done, which is why we pass down the minimal bounding box size.
   *
   * @return If the bounding box was snapped to any guides.
   */
  public boolean snapToGuides(@NonNull RectF boundingBoxOffsetBefore,
                              @NonNull AnnotationSelectionLayout.ScaleHandle touchedScaleHandle,
                              @NonNull RectF oldSelectionBox,
                              @NonNull RectF newSelectionBox,
                              @NonNull RectF pageBox,
                              boolean shiftPressed,
                              float minBoxWidth,
                              float minBoxHeight) {
    final RectWithOffset boundingBox = new RectWithOffset(oldSelectionBox, boundingBoxOffsetBefore);

    // Stored so that calculateGuidePath and getActiveResizeGuide reflect this drag, even when no
    // snap happens.
    this.touchedScaleHandle = touchedScaleHandle;

    boolean didSnap = false;

    // A box held at exactly the minimum size is never snapped, and the snap is skipped before the
    // guide state would be cleared.
    if (boundingBox.width() == minBoxWidth && boundingBox.height() == minBoxHeight) {
      return false;
    }

    // The aspect-ratio snap is tried first. The square snap is tried only without shift, because
    // shift means keep the aspect ratio.
    didSnap = snapToAspectRatio(touchedScaleHandle, newSelectionBox, boundingBox, pageBox, shiftPressed);
    if (!didSnap && !shiftPressed) {
      didSnap = snapToSquare(touchedScaleHandle, boundingBox, pageBox);
    }

    return didSnap;
  }

  /**
   * Snaps the dragged corner onto the diagonal of the original bounding box, so that the original aspect ratio is kept.
   */
  private boolean snapToAspectRatio(@NonNull AnnotationSelectionLayout.ScaleHandle touchedScaleHandle,
                                    @NonNull final RectF newSelectionBox,
                                    @NonNull RectWithOffset newBoundingBox,
                                    @NonNull RectF pageBox,
                                    boolean shiftPressed) {
    ResizeGuide activeGuide = getGuide(touchedScaleHandle);
    if (activeGuide != ResizeGuide.DIAGONAL_TOP_LEFT && activeGuide != ResizeGuide.DIAGONAL_TOP_RIGHT) {
      return false;
    }

    // From now on we are allowed to change the new bounding box in this method.
    RectF offsetRect = newBoundingBox.getOffsetRect();

    float originalWidth = Math.abs(newSelectionBox.width());
    float originalHeight = Math.abs(newSelectionBox.height());
    float aspectRatio = 0.f;

    if (!shiftPressed) {
      if (originalWidth > originalHeight) {
        aspectRatio = originalWidth / originalHeight;
      } else {
        aspectRatio = originalHeight / originalWidth;
      }

      // Boxes that are already very elongated are not snapped to their aspect ratio. Shift forces
      // the snap and skips this check, and a zero width or height gives an infinite ratio here.
      if (aspectRatio >= LARGE_ASPECT_RATIO_THRESHOLD) {
        return false;
      }
    }

    float anchorPointX;
    float anchorPointY;
    float draggedCornerX;
    float draggedCornerY;
    float oppositeCornerX;
    float oppositeCornerY;

    switch (touchedScaleHandle) {
      case TOP_LEFT:
        anchorPointX = newSelectionBox.left;
        anchorPointY = newSelectionBox.top;
        draggedCornerX = newBoundingBox.left();
        draggedCornerY = newBoundingBox.top();
        oppositeCornerX = newSelectionBox.right;
        oppositeCornerY = newSelectionBox.bottom;
        break;
      case BOTTOM_RIGHT:
        anchorPointX = newSelectionBox.right;
        anchorPointY = newSelectionBox.bottom;
        draggedCornerX = newBoundingBox.right();
        draggedCornerY = newBoundingBox.bottom();
        oppositeCornerX = newSelectionBox.left;
        oppositeCornerY = newSelectionBox.top;
        break;
      case TOP_RIGHT:
        anchorPointX = newSelectionBox.right;
        anchorPointY = newSelectionBox.top;
        draggedCornerX = newBoundingBox.right();
        draggedCornerY = newBoundingBox.top();
        oppositeCornerX = newSelectionBox.left;
        oppositeCornerY = newSelectionBox.bottom;
        break;
      case BOTTOM_LEFT:
        anchorPointX = newSelectionBox.left;
        anchorPointY = newSelectionBox.bottom;
        draggedCornerX = newBoundingBox.left();
        draggedCornerY = newBoundingBox.bottom();
        oppositeCornerX = newSelectionBox.right;
        oppositeCornerY = newSelectionBox.top;
        break;
      default:
        return false;
    }

    // Slope and intercept of the line through the fixed opposite corner and the anchor corner of
    // the selection box before the drag. The dragged corner is projected onto this line.
    float aspectGradient = (oppositeCornerY - anchorPointY) / (oppositeCornerX - anchorPointX);
    float anchorPointBForm = oppositeCornerY - (aspectGradient * oppositeCornerX);
    float distanceNewCornerToAspectLine = MathUtils.getDistanceBetweenPointAndLine(draggedCornerX, draggedCornerY, anchorPointX, anchorPointY, oppositeCornerX, oppositeCornerY);
    float snapGuideAllowance = shiftPressed ? Float.MAX_VALUE : guideSnapAllowance;

    // The allowance is in screen units, so it is divided by the zoom scale to compare it in page
    // units. With shift pressed the allowance is unbounded and the corner always snaps.
    if (distanceNewCornerToAspectLine < snapGuideAllowance / parent.getZoomScale()) {
      //  s * x + t - y = m' where s is the aspect gradient, t the b form and (x, y) the new positions,
      //  A signed value representing how far from the ideal position, the touch event was.
      final float aspectRatioMaintainer = aspectGradient * draggedCornerX + anchorPointBForm - draggedCornerY;

      switch (touchedScaleHandle) {

        case TOP_LEFT:
        case TOP_RIGHT:
          offsetRect.top += aspectRatioMaintainer;
          break;
        case BOTTOM_RIGHT:
        case BOTTOM_LEFT:
          offsetRect.bottom += aspectRatioMaintainer;
          break;
        default:
          return false;
      }

      clampToPage(touchedScaleHandle, newBoundingBox, pageBox);

      return true;
    } else {
      return false;
    }
  }

  private boolean snapToSquare(@NonNull AnnotationSelectionLayout.ScaleHandle touchedScaleHandle,
                               @NonNull RectWithOffset newBoundingBox,
                               @NonNull RectF pageBox) {
    ResizeGuide activeGuide = getGuide(touchedScaleHandle);

    if (activeGuide != ResizeGuide.HORIZONTAL && activeGuide != ResizeGuide.VERTICAL) {
      return false;
    }

    // From now on we are allowed to change the new bounding box in this method.
    RectF offsetRect = newBoundingBox.getOffsetRect();

    // Width and height come from the offset box, so the difference already includes the current
    // drag.
    float differenceHeightWidth = Math.abs(newBoundingBox.width() - newBoundingBox.height());
    float guideSnapAllowancePDFCoord = guideSnapAllowance / parent.getZoomScale();

    if (differenceHeightWidth < guideSnapAllowancePDFCoord) {
      if (newBoundingBox.width() < newBoundingBox.height()) {
        // Increase the width of the box until it matches the height.
        switch (touchedScaleHandle) {
          case TOP_LEFT:
          case BOTTOM_LEFT:
          case CENTER_LEFT:
            // The edge on the side of the dragged handle grows, which keeps the opposite edge
            // fixed.
            offsetRect.left -= differenceHeightWidth;
            break;
          case BOTTOM_RIGHT:
          case TOP_RIGHT:
          case CENTER_RIGHT:
            offsetRect.right += differenceHeightWidth;
            break;
          default:
            return false;
        }
      } else {
        // Increase the height of the box until it matches the width
        switch (touchedScaleHandle) {
          case TOP_LEFT:
          case TOP_RIGHT:
          case TOP_CENTER:
            // Top grows by increasing the value and bottom by decreasing it. This suggests page
            // coordinates where y points upward, which matches the clamp checks against pageBox.
            offsetRect.top += differenceHeightWidth;
            break;
          case BOTTOM_RIGHT:
          case BOTTOM_LEFT:
          case BOTTOM_CENTER:
            offsetRect.bottom -= differenceHeightWidth;
            break;
          default:
            return false;
        }
      }
    } else {
      return false;
    }

    // A square snap that has to be clamped to the page is reported as no snap. The box is still
    // modified by the clamp.
    return !clampToPage(touchedScaleHandle, newBoundingBox, pageBox);
  }

  /**
   * Can be called after making changes to the bounding box to ensure it doesn't expand past a certain boundary.
   * @return Whether the bounding box was adjusted or not.
   */
  private boolean clampToPage(@NonNull AnnotationSelectionLayout.ScaleHandle touchedScaleHandle, @NonNull RectWithOffset boundingBox, @NonNull RectF pageBox) {
    // Returns true if any edge was pulled back inside the page.
    boolean changed = false;
    PointF tempIntersection;

    RectF boundingRect = boundingBox.getRect();
    RectF incrementedBox = boundingBox.getOffsetRect();

    // Check if the bounding box goes over the page bounds
    switch (touchedScaleHandle) {
      // For a corner handle the corner is moved back along the box diagonal to where it crosses
      // the page edge. This keeps the aspect ratio that was just snapped.
      case TOP_LEFT:
        if (boundingBox.top() > pageBox.top) {
          tempIntersection = MathUtils.getLinesIntersection(boundingBox.left(),
              boundingBox.top(),
              boundingBox.right(),
              boundingBox.bottom(),
              pageBox.left,
              pageBox.top,
              pageBox.right,
              pageBox.top);

          // The offset rect holds deltas relative to the base rect, so the intersection is stored
          // as its difference from the base edge.
          incrementedBox.top = tempIntersection.y - boundingRect.top;
          incrementedBox.left = tempIntersection.x - boundingRect.left;
          changed = true;
        }
        break;
      case BOTTOM_RIGHT:
        if (boundingBox.bottom() < pageBox.bottom) {
          tempIntersection = MathUtils.getLinesIntersection(boundingBox.left(),
              boundingBox.top(),
              boundingBox.right(),
              boundingBox.bottom(),
              pageBox.left,
              pageBox.bottom,
              pageBox.right,
              pageBox.bottom);

          incrementedBox.bottom = tempIntersection.y - boundingRect.bottom;
          incrementedBox.right  = tempIntersection.x - boundingRect.right;
          changed = true;
        }
        break;
      case TOP_RIGHT:
        if (boundingBox.top() > pageBox.top) {

          // Uses the other diagonal, from the top-right corner to the bottom-left, because the
          // dragged corner lies on that one.
          tempIntersection = MathUtils.getLinesIntersection(boundingBox.right(),
              boundingBox.top(),
              boundingBox.left(),
              boundingBox.bottom(),
              pageBox.left,
              pageBox.top,
              pageBox.right,
              pageBox.top);

          incrementedBox.top = tempIntersection.y - boundingRect.top;
          incrementedBox.right = tempIntersection.x - boundingRect.right;
          changed = true;
        }
        break;
      case BOTTOM_LEFT:
        if (boundingBox.bottom() < pageBox.bottom) {

          tempIntersection =  MathUtils.getLinesIntersection(boundingBox.right(),
              boundingBox.top(),
              boundingBox.left(),
              boundingBox.bottom(),
              pageBox.left,
              pageBox.bottom,
              pageBox.right,
              pageBox.bottom);

          incrementedBox.bottom = tempIntersection.y - boundingRect.bottom;
          incrementedBox.left = tempIntersection.x - boundingRect.left;
          changed = true;
        }
        break;
      // Edge handles cannot keep a ratio, so every overflowing edge is clamped straight to the
      // page bound.
      case CENTER_LEFT:
      case CENTER_RIGHT:
      case TOP_CENTER:
      case BOTTOM_CENTER:
        if (boundingBox.top() > pageBox.top) {
          incrementedBox.top = pageBox.top - boundingRect.top;
          changed = true;
        }
        if (boundingBox.bottom() < pageBox.bottom) {
          incrementedBox.bottom = pageBox.bottom - boundingRect.bottom;
          changed = true;
        }
        if (boundingBox.left() < pageBox.left) {
          incrementedBox.left = pageBox.left - boundingRect.left;
          changed = true;
        }
        if (boundingBox.right() > pageBox.right) {
          incrementedBox.right = pageBox.right - boundingRect.right;
          changed = true;
        }
        break;
    }

    return changed;
  }

  enum ResizeGuide {
    NONE,
    VERTICAL,
    HORIZONTAL,
    DIAGONAL_TOP_LEFT,
    DIAGONAL_TOP_RIGHT
  }

  /**
   * This method maps every possible scale handle enum to a ResizeGuide enum to be able to determine what ResizeGuide, if any, to draw and snap to.
   *
   * @param scaleHandle The currently touched scale handle.
   * @return A valid resize guide to draw and snap resize operations to.
   */
  @NonNull
  private ResizeGuide getGuide(@Nullable AnnotationSelectionLayout.ScaleHandle scaleHandle) {
    if (scaleHandle == null) {
      return ResizeGuide.NONE;
    }

    switch (scaleHandle) {
      // Opposite corners share a diagonal, so both map to the same guide.
      case TOP_LEFT:
      case BOTTOM_RIGHT:
        return ResizeGuide.DIAGONAL_TOP_LEFT;
      case TOP_RIGHT:
      case BOTTOM_LEFT:
        return ResizeGuide.DIAGONAL_TOP_RIGHT;
      case CENTER_LEFT:
      case CENTER_RIGHT:
        return ResizeGuide.VERTICAL;
      case TOP_CENTER:
      case BOTTOM_CENTER:
        return ResizeGuide.HORIZONTAL;
      default:
        return ResizeGuide.NONE;
    }
  }

  /**
   * This method maps every possible ScaleHandle enum to another two ScaleHandle enums which are connected by the guide,
   * This is the position we will later start drawing the line at.
   * If no scale handle is touched or a scale handle center is unavailable, null is returned instead.
   *
   * @param scaleHandle The currently touched scale handle.
   * @return The points that represent the start and end points for our guide.
   */
  @Nullable
  private Pair<Point, Point> getGuidePoints(@Nullable AnnotationSelectionLayout.ScaleHandle scaleHandle) {
    if (scaleHandle == null) {
      return null;
    }

    Point startPoint;
    Point endPoint;
    switch (scaleHandle) {
      case TOP_LEFT:
        // The start point is the handle opposite the dragged one and the end point is the dragged
        // handle. The diagonal extension in calculateGuidePath relies on this order.
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_LEFT);
        break;
      case BOTTOM_RIGHT:
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_LEFT);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT);
        break;
      case TOP_RIGHT:
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT);
        break;
      case BOTTOM_LEFT:
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT);
        break;
      case CENTER_LEFT:
      case CENTER_RIGHT:
        // Side handles use a vertical guide through the top and bottom center handles. Top and
        // bottom handles use a horizontal guide through the side centers.
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_CENTER);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER);
        break;
      case TOP_CENTER:
      case BOTTOM_CENTER:
        startPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT);
        endPoint = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT);
        break;
      default:
        startPoint = null;
        endPoint = null;
    }

    if (startPoint == null || endPoint == null) {
      return null;
    }
    return new Pair<Point, Point>(startPoint, endPoint);
  }
}
