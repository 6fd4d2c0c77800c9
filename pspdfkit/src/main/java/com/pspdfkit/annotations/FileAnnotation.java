/*
 * A file-attachment annotation whose embedded file is held as a plain Java field beside the shared
 * property map, while its icon name lives in property 4000.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/**
 * An icon on the page that carries an embedded file.
 */
public class FileAnnotation extends Annotation {

    /**
     * Not part of the property map: null after building from a map, and carried over by hand in
     * getCopy.
     */
    @Nullable private EmbeddedFile file;

    public FileAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull EmbeddedFile file) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        this.file = file;
    }

    public FileAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
        this.file = null;
    }

    @Override
    FileAnnotation getCopy() {
        FileAnnotation copy = new FileAnnotation(properties, true);
        // The file reference is assigned explicitly because the map-based constructor leaves it
        // null.
        copy.file = file;
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FILE;
    }

    /** The embedded file, if known. */
    @Nullable
    public EmbeddedFile getFile() {
        return file;
    }

    /** The name of the icon, stored under key 4000. */
    @NonNull
    public String getIconName() {
        // A missing name reads as an empty string, never null.
        return properties.getString(4000, "");
    }

    public void setIconName(@Nullable String iconName) {
        properties.put(4000, iconName);
    }
}
