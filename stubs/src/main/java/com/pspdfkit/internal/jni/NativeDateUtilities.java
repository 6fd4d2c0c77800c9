// Stand-in for the native PDF core: PDF date strings ("D:YYYYMMDDHHmmSS..."), converted with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

public final class NativeDateUtilities {
    private NativeDateUtilities() {
    }

    /** Returns null when the string is no PDF date. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String date) {
        Calendar calendar = DateConverter.toCalendar(date);
        return calendar == null ? null : calendar.getTime();
    }

    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
