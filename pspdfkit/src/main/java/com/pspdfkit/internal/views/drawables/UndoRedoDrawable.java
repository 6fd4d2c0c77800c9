/*
 * Composes an undo icon and a redo icon into one drawable, loading each only when its flag is set
 * at construction and mutating it so tint, alpha and filter changes stay local to this instance.
 * setBounds lays the icons out, draw paints undo before redo so redo sits on top, and the
 * intrinsic size grows by a quarter of the redo size when both exist. Tint, tint list, tint mode
 * and color filter pass to whichever icons exist, while setUndoEnabled and setRedoEnabled dim a
 * single icon.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawable combining the undo and the redo drawable into a single icon.
 */
public class UndoRedoDrawable extends Drawable {

    /**
     * Null when undo was disabled at construction or its resource could not be loaded; every
     * method then skips it.
     */
    @Nullable
    private Drawable undoDrawable;

    @Nullable
    private Drawable redoDrawable;

    public UndoRedoDrawable(@NonNull Context context, boolean isUndoEnabled, boolean isRedoEnabled, @DrawableRes int undoIconResId, @DrawableRes int redoIconResId) {
        if (isUndoEnabled) {
            Drawable enabledUndoDrawable = AppCompatResources.getDrawable(context, undoIconResId);
            if (enabledUndoDrawable != null) {
                undoDrawable = enabledUndoDrawable.mutate();
            }
        }

        if (isRedoEnabled) {
            Drawable enabledRedoDrawable = AppCompatResources.getDrawable(context, redoIconResId);
            if (enabledRedoDrawable != null) {
                redoDrawable = enabledRedoDrawable.mutate();
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (undoDrawable != null) {
            undoDrawable.draw(canvas);
        }
        if (redoDrawable != null) {
            redoDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (undoDrawable != null) {
            // The extra quarter leaves room for the half-size redo overlay, e.g. two 24 px icons
            // give 24 + 6 = 30 px, so the undo icon keeps 0..24 and the redo icon takes 18..30.
            return undoDrawable.getIntrinsicHeight() + (redoDrawable != null ? redoDrawable.getIntrinsicHeight() / 4 : 0);
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicHeight();
        } else {
            // With neither icon, the Drawable default applies, which reports no intrinsic size
            // (-1).
            return super.getIntrinsicHeight();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (undoDrawable != null) {
            return undoDrawable.getIntrinsicWidth() + (redoDrawable != null ? redoDrawable.getIntrinsicWidth() / 4 : 0);
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicWidth();
        } else {
            return super.getIntrinsicWidth();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        if (undoDrawable != null && redoDrawable != null) {
            // The undo drawable keeps its intrinsic size at the top left, the redo drawable is drawn at half size in the bottom right corner.
            undoDrawable.setBounds(left, top, left + undoDrawable.getIntrinsicWidth(), top + undoDrawable.getIntrinsicHeight());
            // Anchored to the bottom right edge, so with bounds 0..30 and a 24 px redo icon it
            // spans 18..30 and overlaps the undo icon.
            redoDrawable.setBounds(right - redoDrawable.getIntrinsicWidth() / 2, bottom - redoDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else if (undoDrawable != null) {
            // A lone icon fills the whole bounds instead of keeping its intrinsic size.
            undoDrawable.setBounds(left, top, right, bottom);
        } else if (redoDrawable != null) {
            redoDrawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * Alpha is not passed on, so the per-icon alpha from setUndoEnabled and setRedoEnabled is not
     * overwritten.
     */
    @Override
    public void setAlpha(int alpha) {
        // No-op
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (undoDrawable != null) {
            undoDrawable.setColorFilter(colorFilter);
        }
        if (redoDrawable != null) {
            redoDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setTint(int color) {
        if (undoDrawable != null) {
            undoDrawable.setTint(color);
        }
        if (redoDrawable != null) {
            redoDrawable.setTint(color);
        }
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        if (undoDrawable != null) {
            undoDrawable.setTintList(tint);
        }
        if (redoDrawable != null) {
            redoDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        if (undoDrawable != null) {
            undoDrawable.setTintMode(tintMode);
        }
        if (redoDrawable != null) {
            redoDrawable.setTintMode(tintMode);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoDrawable != null) {
            // A disabled icon is drawn at 128 of 255, about half opacity; when the icon was never
            // loaded the call does nothing and no redraw is requested.
            undoDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoDrawable != null) {
            redoDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }
}
