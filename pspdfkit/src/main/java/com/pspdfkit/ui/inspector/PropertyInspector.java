/*
 * Lays out a vertical column of inspector rows and lets decorations add margins around each row
 * and draw over the whole column. setInspectorViews drives the work: it unbinds and drops the
 * previous rows, asks every decoration for each new row's offsets, turns them into layout margins,
 * adds the row's view and binds it to the controller. dispatchDraw then lets each decoration paint
 * over the children. The decorations list is shared by both paths, so margins come from the
 * decorations present at the time rows are set.
 */
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of {@link PropertyInspectorView}s, decorated by {@link ItemDecoration}s.
 */
public class PropertyInspector extends LinearLayout {

    @NonNull private final List<PropertyInspectorView> inspectorViews = new ArrayList<>();
    @NonNull private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    /**
     * One scratch Rect, reused for every row, so the margins must be read before the next row
     * resets it.
     */
    @NonNull private final Rect offsets = new Rect();

    public PropertyInspector(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /** Replaces the shown inspector views, unbinding the old ones and binding the new ones. */
    public void setInspectorViews(@NonNull List<PropertyInspectorView> views, @NonNull PropertyInspectorController controller) {
        // The old rows are unbound before they are dropped, so none of them keeps calling a
        // controller after leaving the inspector.
        for (PropertyInspectorView view : inspectorViews) {
            view.unbindController();
        }
        inspectorViews.clear();
        removeAllViews();
        inspectorViews.addAll(views);
        for (PropertyInspectorView view : views) {
            offsets.setEmpty();
            // All decorations write into the same Rect, and the default getItemOffsets sets it to
            // zero, so a later decoration overwrites an earlier one's offsets rather than adding
            // to them.
            for (ItemDecoration decoration : itemDecorations) {
                decoration.getItemOffsets(offsets, view, this);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            addView(view.getView(), params);
            // Binding comes after addView, so a row first gets its controller once it is already
            // in the layout.
            view.bindController(controller);
        }
    }

    public void addItemDecoration(@NonNull ItemDecoration decoration) {
        itemDecorations.add(decoration);
        // Only a redraw is requested; rows already added keep their old margins until
        // setInspectorViews runs again.
        invalidate();
    }

    public int getInspectorViewCount() {
        return inspectorViews.size();
    }

    @NonNull
    public PropertyInspectorView getInspectorView(int index) {
        return inspectorViews.get(index);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Children are drawn first, so decorations appear on top of the rows.
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : itemDecorations) {
            decoration.onDrawOver(canvas, this);
        }
    }

    /** Draws over the inspector and adds space around its views. */
    public abstract static class ItemDecoration {

        public void onDrawOver(@NonNull Canvas canvas, @NonNull PropertyInspector parent) {
        }

        public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView inspectorView, @NonNull PropertyInspector parent) {
            outRect.set(0, 0, 0, 0);
        }
    }
}
