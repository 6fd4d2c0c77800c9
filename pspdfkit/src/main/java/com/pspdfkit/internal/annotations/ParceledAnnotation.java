/*
 * Carries an annotation across a parcel as its page index, object number and uuid, and finds it
 * again in a document on the other side. The constructor that takes an Annotation keeps the live
 * instance as well as these keys. The parcel constructor reads the keys back in the order
 * writeToParcel writes them: page, object number, uuid. getAnnotation returns the held instance if
 * it belongs to the given document; otherwise it looks the annotation up and caches what it finds.
 * holds matches by identity or by page plus uuid.
 */
package com.pspdfkit.internal.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.Maybe;

/** Parcel wrapper for annotations to be sent between processes by Android parcellation techniques. */
public class ParceledAnnotation implements Parcelable {

    @NonNull
    public static final Creator<ParceledAnnotation> CREATOR =
            new Creator<ParceledAnnotation>() {
                @Override
                public ParceledAnnotation createFromParcel(@NonNull Parcel in) {
                    return new ParceledAnnotation(in);
                }

                @Override
                public ParceledAnnotation[] newArray(int size) {
                    return new ParceledAnnotation[size];
                }
            };

    private final int pageNum;
    @NonNull private final String uuid;
    private final int objectNum;
    /**
     * Null after unparcelling until getAnnotation resolves it; it is not final because the lookup
     * stores its result here.
     */
    @Nullable private Annotation annotation;

    public ParceledAnnotation(@NonNull Annotation annotation) {
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        this.annotation = annotation;
        pageNum = annotation.getPageIndex();
        uuid = annotation.getInternal().getUuid();
        objectNum = annotation.getObjectNumber();
    }

    /**
     * The read order must stay identical to writeToParcel, or the int fields and the uuid are read
     * from the wrong positions.
     */
    protected ParceledAnnotation(@NonNull Parcel in) {
        pageNum = in.readInt();
        objectNum = in.readInt();
        uuid = in.readString();
    }

    @NonNull
    public Maybe<Annotation> getAnnotation(
            @NonNull InternalPdfDocument internalDocument) {
        // If we still hold the instance and it belongs to this document we can return it directly.
        if (annotation != null && annotation.getInternal().getInternalDocument() == internalDocument) {
            return Maybe.just(annotation);
        }

        // Looks up by uuid first, and falls back to the object number only when the uuid lookup
        // completes empty.
        return internalDocument
                .getAnnotationProvider()
                .getAnnotationAsync(pageNum, uuid)
                .switchIfEmpty(internalDocument.getAnnotationProvider().getAnnotationAsync(pageNum, objectNum))
                .doOnSuccess(newAnnotation -> this.annotation = newAnnotation);
    }

    public boolean holds(@NonNull Annotation providedAnnotation) {
        if (providedAnnotation == annotation) {
            return true;
        }

        // The object number is not compared here, so a match needs the same page index and an
        // equal uuid.
        if (providedAnnotation.getPageIndex() == pageNum && providedAnnotation.getInternal().getUuid().equals(uuid)) {
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNum);
        dest.writeInt(objectNum);
        dest.writeString(uuid);
    }
}
