package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;

/**
 * A note shown as an icon on the page; its text opens in a popup.
 */
public class NoteAnnotation extends Annotation {

    public NoteAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox,
                          @NonNull String contents, @Nullable String iconName) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        setBoundingBox(boundingBox);
        setContents(contents);
        setIconName(iconName);
    }

    public NoteAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    NoteAnnotation getCopy() {
        NoteAnnotation copy = new NoteAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    /** The name of the icon, stored under key 4000. */
    @NonNull
    public String getIconName() {
        return properties.getString(4000, "");
    }

    public void setIconName(@Nullable String iconName) {
        properties.put(4000, iconName);
    }

    /** Notes are shown as fixed-size icons. */
    @Override
    public boolean isResizable() {
        return false;
    }
}
