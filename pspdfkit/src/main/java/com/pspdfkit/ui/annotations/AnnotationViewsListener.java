package com.pspdfkit.ui.annotations;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * Listener for the views that show annotations on the page.
 */
public interface AnnotationViewsListener {

    /**
     * Called when a view for editing the text of an annotation (such as a free text) is handed out.
     *
     * @param annotation The annotation whose text is edited.
     * @param editText The view editing the text.
     */
    void onAnnotationEditTextViewCreated(@NonNull Annotation annotation, @NonNull EditText editText);
}
