/*
 * A dialog fragment that picks its content view from the runtime type of the options parcelable
 * stored in its arguments, then forwards the layout's callbacks to an outer listener. The static
 * show methods put the options and the saved signatures into the arguments bundle. The listener is
 * held only in a field and is set on every show call. A picked signature closes the dialog after
 * the listener hears of it. Deleted and saved signatures are passed on while the dialog stays
 * open.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.ui.signatures.SignatureOptions

/**
 * Dialog hosting [ElectronicSignatureDialogLayout], or the legacy [SignaturePickerDialogLayout] when
 * shown with [SignatureOptions]. A picked or created signature is handed to the
 * listener and closes the dialog; deleted signatures are reported while it stays open.
 */
internal class ElectronicSignatureDialog : DialogFragment(), SignatureDialogListener {

    /**
     * This field is not part of the arguments bundle; it holds whatever the last setListener call
     * gave it. While it is null, every callback is dropped, but a pick still closes the dialog.
     */
    private var listener: SignatureDialogListener? = null

    fun setListener(listener: SignatureDialogListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        // Read as a plain Parcelable so that both option types fit one key; requireNotNull throws
        // when the argument is absent.
        val options = requireNotNull(BundleCompat.getParcelable(arguments, ARG_OPTIONS, Parcelable::class.java))
        // A missing list becomes empty, which opens either layout without saved signatures.
        val signatures = BundleCompat.getParcelableArrayList(arguments, ARG_SIGNATURES, Signature::class.java).orEmpty()
        // SignatureOptions is tested first; any other type is cast to ElectronicSignatureOptions
        // below, and a cast of an unrelated type throws ClassCastException.
        if (options is SignatureOptions) {
            // The layout receives dismiss as its close action, so closing from inside the layout
            // closes this fragment.
            return SignaturePickerDialogLayout(requireContext(), options, signatures) { dismiss() }.also { it.layoutListener = this }
        }
        return ElectronicSignatureDialogLayout(requireContext(), options as ElectronicSignatureOptions, signatures) { dismiss() }
            .also { it.layoutListener = this }
    }

    /**
     * The listener hears of the pick before dismiss runs.
     */
    override fun onSignaturePicked(signature: Signature) {
        listener?.onSignaturePicked(signature)
        dismiss()
    }

    override fun onSignaturesDeleted(signatures: List<Signature>) {
        listener?.onSignaturesDeleted(signatures)
    }

    /**
     * Saving does not close the dialog; ElectronicSignatureDialogLayout reports the same signature
     * as picked right after it, and that pick closes the dialog.
     */
    override fun onSignatureSaved(signature: Signature) {
        listener?.onSignatureSaved(signature)
    }

    companion object {
        /**
         * Used both to add the fragment and to find an instance that is already shown.
         */
        const val FRAGMENT_TAG = "com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog.FRAGMENT_TAG"
        private const val ARG_OPTIONS = "options"
        private const val ARG_SIGNATURES = "signatures"

        /** Shows the dialog, offering the saved signatures, unless it is shown already. */
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            options: ElectronicSignatureOptions,
            savedSignatures: List<Signature>,
            listener: SignatureDialogListener?,
        ) = show(fragmentManager, options as Parcelable, savedSignatures, listener)

        /** Shows the legacy signature picker, offering the saved signatures, unless a dialog is shown already. */
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            options: SignatureOptions,
            savedSignatures: List<Signature>,
            listener: SignatureDialogListener?,
        ) = show(fragmentManager, options as Parcelable, savedSignatures, listener)

        /**
         * Both public overloads upcast their options to reach this method, so both option types
         * share one arguments key.
         */
        private fun show(
            fragmentManager: FragmentManager,
            options: Parcelable,
            savedSignatures: List<Signature>,
            listener: SignatureDialogListener?,
        ) {
            // When a dialog with the tag already exists, its arguments stay as they are: new
            // options and signatures are ignored, and only the listener is replaced.
            val dialog = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? ElectronicSignatureDialog
                ?: ElectronicSignatureDialog().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_OPTIONS, options)
                        putParcelableArrayList(ARG_SIGNATURES, ArrayList(savedSignatures))
                    }
                    show(fragmentManager, FRAGMENT_TAG)
                }
            // Runs for both a found dialog and a new one, so the latest caller's listener always
            // wins.
            dialog.setListener(listener)
        }
    }
}
