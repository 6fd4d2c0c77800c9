/*
 * Shows a SettingsDialogLayout in a dialog fragment. The original options come from the arguments
 * that show puts in place. After a configuration change, the options being edited come back from
 * the instance state that onSaveInstanceState wrote from the live layout. The layout's save and
 * close callbacks go to the listener set through setListener, and close dismisses the dialog
 * first. onStart makes the window fill the screen below a smallest width of 600 dp and wrap its
 * content otherwise.
 */
package com.pspdfkit.ui.settings

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog hosting [SettingsDialogLayout]. Saved options go to the listener and close the dialog;
 * the options being edited survive a configuration change. Fills the screen on small devices.
 */
class SettingsDialog : DialogFragment() {

    /**
     * Not kept in the saved state: after recreation it stays null until setListener or show sets
     * it again, and callbacks in between reach no one.
     */
    private var listener: SettingsDialogListener? = null
    /**
     * Set only while the view exists, so onSaveInstanceState can read the edited options; cleared
     * in onDestroyView.
     */
    private var layout: SettingsDialogLayout? = null

    fun setListener(listener: SettingsDialogListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws when the arguments hold no options, so the dialog must be created with them, as
        // show does.
        val originalOptions = requireNotNull(
            BundleCompat.getSerializable(requireArguments(), ARG_OPTIONS, SettingsOptions::class.java)
        )
        // Null on first creation, when only the original options are passed on.
        val currentOptions = savedInstanceState?.let {
            BundleCompat.getSerializable(it, STATE_OPTIONS, SettingsOptions::class.java)
        }
        return SettingsDialogLayout(
            requireContext(),
            originalOptions,
            currentOptions,
            object : SettingsDialogListener {
                // Only forwarded; the dialog stays open until the close callback.
                override fun onSettingsSave(changedOptions: SettingsOptions) {
                    listener?.onSettingsSave(changedOptions)
                }

                override fun onSettingsClose() {
                    // The dialog is dismissed before the listener hears of the close.
                    dismiss()
                    listener?.onSettingsClose()
                }
            }
        ).also { layout = it }
    }

    override fun onStart() {
        super.onStart()
        val width = if (isFullscreen(resources)) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        val height = if (isFullscreen(resources)) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under a separate key so the arguments keep the original options; skipped when
        // there is no view.
        layout?.let { outState.putSerializable(STATE_OPTIONS, it.options) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layout = null
    }

    companion object {
        const val FRAGMENT_TAG = "com.pspdfkit.ui.settings.SettingsDialog.FRAGMENT_TAG"
        private const val ARG_OPTIONS = "options"
        private const val STATE_OPTIONS = "current_options"

        /** Below this smallest screen width the dialog fills the screen. */
        private const val MIN_DIALOG_SCREEN_WIDTH_DP = 600

        /** Whether the dialog fills the screen on a device with these resources. */
        @JvmStatic
        fun isFullscreen(resources: Resources): Boolean =
            resources.configuration.smallestScreenWidthDp < MIN_DIALOG_SCREEN_WIDTH_DP

        /** Shows the dialog for [options] unless it is shown already, and sets its listener. */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, options: SettingsOptions, listener: SettingsDialogListener?) {
            // A dialog found under the tag is reused as it is: it keeps the options it was first
            // shown with, and only its listener is replaced.
            val dialog = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? SettingsDialog
                ?: SettingsDialog().also {
                    it.arguments = Bundle().apply { putSerializable(ARG_OPTIONS, options) }
                    it.show(fragmentManager, FRAGMENT_TAG)
                }
            dialog.setListener(listener)
        }
    }
}
