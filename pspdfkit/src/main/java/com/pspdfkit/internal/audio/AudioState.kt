/*
 * Holds the recording or playback state of a sound annotation so that it can be written into and
 * restored from an Android Parcel. The annotation is kept as a ParceledAnnotation and is resolved
 * again against a document through getAnnotationAsync, which emits only when the resolved
 * annotation is a sound annotation.
 */
package com.pspdfkit.internal.audio

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.ParceledAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/** The handler class used to handle [SoundAnnotation] states in Audio mode. */
internal class AudioState : Parcelable {

    private val annotation: ParceledAnnotation

    val isRecording: Boolean

    val isResumed: Boolean

    val offsetMs: Int

    constructor(annotation: SoundAnnotation, isRecording: Boolean = false, isResumed: Boolean = false, offsetMs: Int = 0) {
        this.annotation = ParceledAnnotation(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    /**
     * The Maybe completes empty when the resolved annotation's type is not SOUND, so the cast only
     * ever sees sound annotations.
     */
    fun getAnnotationAsync(document: InternalPdfDocument): Maybe<SoundAnnotation> {
        return annotation.getAnnotation(document)
            .filter { it.type == AnnotationType.SOUND }
            .cast(SoundAnnotation::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the private parcel constructor: annotation, isResumed,
     * isRecording, then offsetMs. Swapping the two bytes would exchange the flags on restore.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotation, 0)
        dest.writeByte(if (isResumed) 1 else 0)
        dest.writeByte(if (isRecording) 1 else 0)
        dest.writeInt(offsetMs)
    }

    private constructor(parcel: Parcel) {
        annotation = parcel.readParcelable(ParceledAnnotation::class.java.classLoader, ParceledAnnotation::class.java)!!
        isResumed = parcel.readByte().toInt() != 0
        isRecording = parcel.readByte().toInt() != 0
        offsetMs = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState {
            return AudioState(parcel)
        }

        override fun newArray(size: Int): Array<AudioState?> {
            return arrayOfNulls(size)
        }
    }
}
