package com.pspdfkit.internal.document.image

import androidx.annotation.UiThread
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.FragmentUtils
import com.pspdfkit.internal.utilities.Preconditions

/**
 * Holds the [IntentChooserImagePickerFragment] and manages its lifecycle.
 *
 * @param fragmentManager [FragmentManager] in which the [IntentChooserImagePickerFragment] will be committed.
 */
class IntentChooserPickerHolder(private val fragmentManager: FragmentManager) {

    // Listener for handling image picker results.
    private var onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener? = null

    // The image picker fragment.
    private var activeImagePickerFragment: IntentChooserImagePickerFragment? = fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?

    init {
        Preconditions.requireArgumentNotNull(fragmentManager, "fragmentManager")
    }

    /**
     * Sets a listener for handling image picker results.
     */
    fun setOnImagePickedListener(onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener?) {
        this.onImagePickedListener = onImagePickedListener
        // Forwarded at once so that a picker restored before this call still delivers its result
        // to the current listener.
        activeImagePickerFragment?.setOnImagePickedListener(onImagePickedListener)
    }

    /**
     * Starts a system intent chooser to allow the user to pick an image.
     *
     * @param chooserTitle An optional title for the intent chooser.
     *
     * @return whether the system intent chooser could be started.
     */
    @UiThread
    fun startIntentChooser(chooserTitle: String? = null): Boolean {
        // A fragment restored by the FragmentManager after a configuration change is reused under
        // the same tag, so an existing picker is never duplicated; a new one is created only when
        // none is found.
        val fragment = activeImagePickerFragment
            ?: (fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
                ?: IntentChooserImagePickerFragment())
                .also { activeImagePickerFragment = it }

        // Set chooser title.
        fragment.setIntentChooserTitle(chooserTitle)

        // Set/overwrite listener if needed.
        onImagePickedListener?.let {
            // A null holder listener leaves whatever listener the fragment already has in place.
            fragment.setOnImagePickedListener(it)
        }

        // Add the image picker fragment to the FragmentManager.
        if (FragmentUtils.addFragment(fragmentManager, fragment, "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG", false)) {
            // Runs the add immediately so the fragment is attached before showImagePicker is
            // called on it; skipped when addFragment reports nothing was added.
            fragmentManager.executePendingTransactions()
        }

        // The result of showImagePicker is returned unchanged as the success flag.
        return fragment.showImagePicker()
    }
}
