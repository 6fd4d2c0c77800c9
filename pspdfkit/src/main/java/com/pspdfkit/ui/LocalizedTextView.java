package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.pspdfkit.internal.utilities.LocalizationUtils;

/**
 * A text view whose text, when given as a string resource in the layout, is read through the
 * SDK's localization listener, so the host app can replace it.
 */
public class LocalizedTextView extends AppCompatTextView {

    public LocalizedTextView(@NonNull Context context) {
        this(context, null);
    }

    public LocalizedTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LocalizedTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        localizeText(this, attrs);
    }

    /** Sets the view's text from the layout's string resource, read through the localization listener. */
    static void localizeText(@NonNull android.widget.TextView view, @Nullable AttributeSet attrs) {
        if (attrs == null) return;
        final TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        final int textRes = a.getResourceId(0, 0);
        a.recycle();
        if (textRes != 0) {
            view.setText(LocalizationUtils.getString(view.getContext(), textRes, view));
        }
    }
}
