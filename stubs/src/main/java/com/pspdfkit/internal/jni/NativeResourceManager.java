// Stand-in for the native PDF core: images of annotations (such as image stamps), kept in memory and drawn as their
// appearance, and the media files that screen and rich media annotations embed, read from their PDF annotations.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.Size;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class NativeResourceManager {
    /** The image of each annotation, by annotation identifier. */
    @NonNull private final HashMap<Long, ImageResource> images = new HashMap<>();

    private static final class ImageResource {
        @NonNull final String id = UUID.randomUUID().toString();
        @NonNull final BufferedImage image;
        @Nullable final RectF rect;

        ImageResource(@NonNull BufferedImage image, @Nullable RectF rect) {
            this.image = image;
            this.rect = rect;
        }
    }

    @NonNull private final NativeDocument document;

    NativeResourceManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** The image stored for the annotation, or null. */
    @Nullable
    synchronized BufferedImage image(@NonNull NativeAnnotation annotation) {
        ImageResource resource = images.get(annotation.getIdentifier());
        return resource == null ? null : resource.image;
    }

    /** The media file a screen or rich media annotation embeds (its name and data), or null without one. */
    @Nullable
    public NativeEmbeddedFile getMediaFile(@NonNull NativeAnnotation annotation) {
        NativePage page = annotation.getPageIndex() == null ? null : document.getPage(annotation.getPageIndex());
        if (page == null || annotation.pdfAnnotation == null) return null;
        synchronized (page.provider.pdf) {
            PdfAnnotations.Media media = PdfAnnotations.media(annotation.pdfAnnotation.getCOSObject());
            byte[] data = media == null ? null : media.data();
            return data == null ? null : new NativeEmbeddedFile(media.name != null ? media.name : "media", null, data);
        }
    }

    /** Stores the image the data provider holds as the annotation's image (its appearance); data that is no image is ignored. */
    public void setImageResource(@NonNull NativeAnnotation annotation, @Nullable RectF rect,
            @Nullable Matrix transformation, @Nullable NativeImageScaleMode scaleMode,
            @NonNull NativeDataProvider dataProvider) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(dataProvider.read(dataProvider.getSize(), 0)));
            if (image != null) {
                synchronized (this) {
                    images.put(annotation.getIdentifier(), new ImageResource(image, rect));
                }
                document.getAnnotationManager().writeToPage(annotation);
            }
        } catch (IOException e) {
            // Unreadable data leaves the annotation without an image; findImageResource tells.
        }
    }

    @Nullable
    public synchronized String findImageResource(@NonNull NativeAnnotation annotation) {
        ImageResource resource = images.get(annotation.getIdentifier());
        return resource == null ? null : resource.id;
    }

    @Nullable
    public synchronized NativeImageInformation getImageInformation(@NonNull NativeAnnotation annotation,
            @NonNull String resourceId) {
        ImageResource resource = find(annotation, resourceId);
        if (resource == null) {
            return null;
        }
        Size size = new Size(resource.image.getWidth(), resource.image.getHeight());
        RectF rect = resource.rect != null ? resource.rect : new RectF(0, 0, size.width, size.height);
        return new NativeImageInformation(size, rect, resource.image.getColorModel().hasAlpha());
    }

    /** Draws the image scaled to the bitmap's size. */
    @NonNull
    public synchronized NativeImageResourceResult getImageResource(@NonNull NativeAnnotation annotation,
            @NonNull String resourceId, @NonNull Bitmap bitmap) {
        ImageResource resource = find(annotation, resourceId);
        if (resource == null) {
            return new NativeImageResourceResult(true, "No image resource " + resourceId);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(resource.image, 0, 0, width, height, null);
        graphics.dispose();
        bitmap.setPixels(scaled.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        return new NativeImageResourceResult(false, null);
    }

    @Nullable
    private ImageResource find(@NonNull NativeAnnotation annotation, @NonNull String resourceId) {
        ImageResource resource = images.get(annotation.getIdentifier());
        return resource != null && resource.id.equals(resourceId) ? resource : null;
    }
}
