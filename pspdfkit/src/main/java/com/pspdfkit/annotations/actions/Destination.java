package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DestinationType;

/** How a go-to action shows its target page: the fit mode and the area or zoom it uses. */
public final class Destination {
    @NonNull public final DestinationType type;
    public final float left;
    public final float top;
    public final float width;
    public final float height;
    public final float zoom;

    public Destination(@NonNull DestinationType type, float left, float top, float width, float height, float zoom) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
    }

    /** The whole page. */
    @NonNull
    static Destination fitPage() {
        return new Destination(DestinationType.FitPage, 0, 0, 0, 0, 0);
    }
}
