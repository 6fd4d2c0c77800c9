/*
 * Resolves user-facing strings and plural strings for the device's current UI locale, and formats
 * the current date and time. Every string lookup goes through the localization listener returned
 * by LocalizationListenerProvider. Each lookup receives the context, the resource id, the first
 * configured locale and an optional view, so that listener alone decides the text. The ellipsis
 * variants append a single character after the lookup, and quantity lookups also write a verbose
 * log entry. The date and time helpers format the present moment with the formats the user chose
 * in system settings.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.pspdfkit.internal.utilities.logging.LogFormatter;
import com.pspdfkit.utils.PdfLog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LocalizationUtils {

    /**
     * This is the single Unicode horizontal ellipsis character, not three periods.
     */
    private static final String ELLIPSIS_STRING = "\u2026";

    @NonNull
    public static Locale getLocale(@NonNull final Context context) {
        final Locale locale;
        // From API 24 the configuration carries a list of locales, and index 0 is the user's top
        // preference. Older versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    @NonNull
    public static String getStringWithEllipsis(@NonNull final Context context, @StringRes final int resId) {
        // The ellipsis is appended after the lookup, so it is never part of the translated text.
        // For example, a resolved "Save" becomes "Save…".
        return getString(context, resId).concat(ELLIPSIS_STRING);
    }

    @NonNull
    public static String getStringWithEllipsis(@NonNull final Context context, @StringRes final int resId, final Object... formatArgs) {
        // No view is passed here. The format arguments go to the listener, and the ellipsis is
        // added to whatever it returns.
        return getString(context, resId, null, formatArgs).concat(ELLIPSIS_STRING);
    }

    @NonNull
    public static String getString(@NonNull final Context context, @StringRes final int resId) {
        // Forwards with a null view, so the listener resolves the string without any view context.
        return getString(context, resId, null);
    }

    @NonNull
    public static String getString(@NonNull final Context context, @StringRes final int resId, @Nullable final View view) {
        final String result = LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedString(
                context,
                resId,
                getLocale(context),
                view);
        return result;
    }

    @NonNull
    public static String getString(@NonNull final Context context, @StringRes final int resId, @Nullable final View view, final Object... formatArgs) {
        final String result = LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedString(
                context,
                resId,
                getLocale(context),
                view,
                formatArgs);
        return result;
    }

    @NonNull
    public static String getQuantityString(@NonNull final Context context, @PluralsRes final int resId, @Nullable final View view, final int quantity, final Object... formatArgs) {
        final String result = LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedQuantityString(
                context,
                resId,
                getLocale(context),
                view,
                quantity,
                formatArgs);
        // Records the resource entry name, the quantity, the result and the view. The message is
        // supplied as a lambda, which leaves building it to the logger.
        PdfLog.v("PSPDFKit.Localization", () -> LogFormatter.format("Localize qty [%s][%d] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), quantity, result, view));
        return result;
    }

    @NonNull
    public static String getLocalizedDateTime(@NonNull final Context context) {
        // These Android helpers follow the user's system settings, and getTimeFormat honours the
        // 12- or 24-hour choice.
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Both the date part and the time part format this same Date, so they describe one
        // instant, joined with a comma and a space.
        final Date date = Calendar.getInstance().getTime();
        return String.format("%s, %s", dateFormat.format(date), timeFormat.format(date));
    }

    @NonNull
    public static String getLocalizedDate(@NonNull final Context context) {
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        final Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    @NonNull
    public static String getLocalizedTime(@NonNull final Context context) {
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        final Date date = Calendar.getInstance().getTime();
        return timeFormat.format(date);
    }

    @NonNull
    public static CharSequence getApplicationName(@NonNull final Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // loadLabel resolves the application's label through the package manager.
        return applicationInfo.loadLabel(context.getPackageManager());
    }

    private static String formatLocalizedResultWithArgs(final Context context, final int resId, final String result, final View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), result, view);
    }

    private static String formatLocalizedResult(final Context context, final int resId, final String result, final View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), result, view);
    }
}
