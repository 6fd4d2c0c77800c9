/*
 * Decides whether the device's reported security patch level is on or after a fixed cut-off,
 * comparing both as yyyy-MM-dd dates. Devices before API 23 count as unpatched.
 */
package com.pspdfkit.internal.utilities;

import android.os.Build;

import com.pspdfkit.utils.PdfLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class SecurityUtils {

    public static boolean isDeviceStagefrightPatched() {
        // Build.VERSION.SECURITY_PATCH exists only from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Requires a security patch level of 2016-02-01 or later.
        return isFirstDateComingAfterSecondDate(Build.VERSION.SECURITY_PATCH, "2016-02-01");
    }

    static boolean isFirstDateComingAfterSecondDate(String firstDateString, String secondDateString) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GregorianCalendar firstDate = new GregorianCalendar();
        // A parse failure is only logged; the calendar keeps its construction time, the current
        // moment, and the comparison goes on.
        try {
            firstDate.setTime(dateFormat.parse(firstDateString));
        } catch (ParseException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Unable to parse date: " + firstDateString);
        }
        GregorianCalendar secondDate = new GregorianCalendar();
        try {
            secondDate.setTime(dateFormat.parse(secondDateString));
        } catch (ParseException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Unable to parse date: " + secondDateString);
        }

        // A first date equal to the second counts as coming after it.
        return firstDate.after(secondDate) || firstDate.equals(secondDate);
    }
}
