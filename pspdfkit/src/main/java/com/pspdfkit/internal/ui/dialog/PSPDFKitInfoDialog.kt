/*
 * Shows an alert dialog with the native license data as raw JSON, built on the current activity
 * context. It returns false without showing anything when no activity context is available.
 * Otherwise it schedules the dialog and returns true.
 */
package com.pspdfkit.internal.ui.dialog

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.utilities.ActivityContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public object PSPDFKitInfoDialog {

    @JvmStatic
    public fun showPSPDFInfoDialog(): Boolean {
        val activityContext = ActivityContextProvider.activityContext ?: return false
        // The dialog is built on the main dispatcher so the method can be called from any thread;
        // true is returned before the dialog appears, and the OK button has no listener beyond the
        // default dismissal.
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(activityContext)
                .setTitle("PSPDFKit for Android 2024.2.1")
                .setMessage(
                    NativeLicense.rawJsonString()
                )
                .setPositiveButton(
                    activityContext.getText(R.string.pspdf__ok),
                    null,
                )
                .create()
                .show()
        }
        return true
    }
}
