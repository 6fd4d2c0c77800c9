package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

/**
 * Draws a link annotation as a rounded rectangle: a fill and then a border, both with darken
 * blending. While the link is pressed it switches to highlight colours, and a tap runs the link's
 * action. The four paints are static and shared by all instances; they are set up once from the
 * theme configuration on the first draw of any instance. Each instance keeps its own pair of
 * current paint fields that point into those shared paints. Touch down selects the highlight pair,
 * touch up or reset restores the normal pair, and onTap passes the action to the ActionResolver.
 */
public class LinkAnnotationDrawable extends AnnotationDrawable {

    /**
     * Static, so init runs once per process for every drawable; theme values read then are not
     * read again by this class.
     */
    private static boolean paintInitialized = false;

    private static final @NonNull Paint backgroundPaint = new Paint();
    private static final @NonNull Paint borderPaint = new Paint();
    private static final @NonNull Paint highlightBackgroundPaint = new Paint();
    private static final @NonNull Paint highlightBorderPaint = new Paint();

    /**
     * Per-instance selectors into the shared static paints; the touch handlers swap them without
     * changing the paints themselves.
     */
    private @NonNull Paint currentBackgroundPaint = backgroundPaint;
    private @NonNull Paint currentBorderPaint = borderPaint;

    @NonNull private final ActionResolver actionResolver;

    private boolean highlighted = false;

    public LinkAnnotationDrawable(@NonNull LinkAnnotation annotation, @NonNull ActionResolver actionResolver) {
        super(annotation);
        this.actionResolver = actionResolver;
    }

    private void init() {
        final AnnotationThemeConfiguration theme = ConfigurationUtils.getAnnotationThemeConfiguration();
        paintInitialized = true;

        // DARKEN keeps only the darker of paint and page per channel, so the link tint never
        // lightens the page content beneath.
        final PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setXfermode(mode);
        backgroundPaint.setColor(theme.linkAnnotationBackgroundColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setXfermode(mode);
        borderPaint.setColor(theme.linkAnnotationBorderColor);

        highlightBackgroundPaint.setStyle(Paint.Style.FILL);
        highlightBackgroundPaint.setXfermode(mode);
        highlightBackgroundPaint.setColor(theme.linkAnnotationHighlightBackgroundColor);

        highlightBorderPaint.setStyle(Paint.Style.STROKE);
        highlightBorderPaint.setXfermode(mode);
        highlightBorderPaint.setColor(theme.linkAnnotationHighlightBorderColor);
    }

    @Override
    public void draw(@NonNull Context context, @NonNull Canvas canvas) {
        super.draw(context, canvas);
        // On the very first draw the current pair is set back to the normal paints, including when
        // a touch down occurred earlier.
        if (!paintInitialized) {
            init();
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
        }

        // Corner radii are 2 density-independent pixels converted to screen pixels; at density 2.0
        // that is a 4px radius.
        float density = context.getResources().getDisplayMetrics().density;
        // Draw Annotation background with appropriate ( pressed ) appearance
        canvas.drawRoundRect(annotationRect.getScreenRect(), 2 * density, 2 * density, currentBackgroundPaint);
        // The border is stroked after the fill so it stays visible over the background.
        canvas.drawRoundRect(annotationRect.getScreenRect(), 2 * density, 2 * density, currentBorderPaint);
    }

    @Override
    public boolean onTap() {
        // Always reports the tap as handled, even when there is no link or no action to run.
        if (!(annotation instanceof LinkAnnotation)) {
            // Not a link annotation, nothing to execute.
            return true;
        }
        final LinkAnnotation annotation = (LinkAnnotation) this.annotation;
        final Action action = annotation.getAction();
        if (action == null) {
            return true;
        }
        // The annotation is wrapped as the sender so the resolver knows the source of the action.
        actionResolver.executeAction(action, new ActionSender(this.annotation));
        return true;
    }

    @Override
    public boolean onTouchDown() {
        highlighted = true;
        currentBackgroundPaint = highlightBackgroundPaint;
        currentBorderPaint = highlightBorderPaint;
        return true;
    }

    @Override
    public boolean onTouchUp() {
        highlighted = false;
        currentBackgroundPaint = backgroundPaint;
        currentBorderPaint = borderPaint;
        return true;
    }

    @Override
    public boolean onTouchReset() {
        if (highlighted) {
            highlighted = false;
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
            return true;
        }
        return false;
    }
}
