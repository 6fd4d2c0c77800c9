package com.pspdfkit.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/**
 * An area of the page that runs an action when tapped.
 */
public class LinkAnnotation extends Annotation {

    public LinkAnnotation(@IntRange(from = 0) int pageIndex) {
        super(pageIndex);
    }

    public LinkAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    LinkAnnotation getCopy() {
        LinkAnnotation copy = new LinkAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    /** The action run when the link is tapped, stored under key 3000. */
    @Nullable
    public Action getAction() {
        return properties.get(3000, Action.class);
    }

    public void setAction(@Nullable Action action) {
        properties.put(3000, action);
    }
}
