/*
 * Adds and removes tagged fragments, each method first asserting that it runs on the main thread.
 * The executeTransaction flag chooses between commitNow, which runs the transaction before
 * returning, and commit, which only schedules it; the AllowingStateLoss variants use the matching
 * commit calls that do not fail after the host's state has been saved. Tag-based removals look the
 * fragment up and hand it to the fragment-based overload of the same kind, and every method
 * returns whether it committed a transaction.
 */
package com.pspdfkit.internal.utilities

import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.Modules

internal object FragmentUtils {

    /**
     * Adds a fragment to the fragment manager and commits it, either immediately or asynchronously.
     */
    @JvmStatic
    @UiThread
    fun addFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        fragmentTag: String,
        executeTransaction: Boolean,
    ): Boolean {
        Modules.getThreading().ensureUiThread("addFragment() may only be called from the main thread.")

        // A fragment that is already added is left alone and false is returned, so a second call
        // with the same instance commits nothing.
        if (!fragment.isAdded) {
            val transaction = fragmentManager
                .beginTransaction()
                .add(fragment, fragmentTag)
            if (executeTransaction) {
                transaction.commitNow()
            } else {
                transaction.commit()
            }
            return true
        }
        return false
    }

    /**
     * Adds a fragment to the fragment manager and commits it allowing state loss, either immediately or asynchronously.
     */
    @JvmStatic
    @UiThread
    fun addFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        fragmentTag: String,
        executeTransaction: Boolean,
    ): Boolean {
        // The assertion message names addFragment(), so a failure here reads the same as one from
        // addFragment.
        Modules.getThreading().ensureUiThread("addFragment() may only be called from the main thread.")

        if (!fragment.isAdded) {
            val transaction = fragmentManager
                .beginTransaction()
                .add(fragment, fragmentTag)
            if (executeTransaction) {
                transaction.commitNowAllowingStateLoss()
            } else {
                transaction.commitAllowingStateLoss()
            }
            return true
        }
        return false
    }

    /**
     * Removes a fragment with the given tag.
     */
    @JvmStatic
    @UiThread
    fun removeFragment(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        executeTransaction: Boolean,
    ): Boolean {
        Modules.getThreading().ensureUiThread("removeFragment() may only be called from the main thread.")

        // If no fragment carries the tag, nothing is committed and false is returned; otherwise
        // the fragment overload's result, which is always true, is passed back.
        fragmentManager.findFragmentByTag(fragmentTag)?.let { fragmentToRemove ->
            return removeFragment(fragmentManager, fragmentToRemove, executeTransaction)
        }
        return false
    }

    /**
     * Removes a fragment.
     */
    @JvmStatic
    @UiThread
    fun removeFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        executeTransactionImmediately: Boolean,
    ): Boolean {
        Modules.getThreading().ensureUiThread("removeFragment() may only be called from the main thread.")

        // Unlike the add methods, there is no isAdded check here, so a transaction is committed
        // and true returned for any fragment passed in.
        val transaction = fragmentManager
            .beginTransaction()
            .remove(fragment)
        if (executeTransactionImmediately) {
            transaction.commitNow()
        } else {
            transaction.commit()
        }
        return true
    }

    /**
     * Removes a fragment with the given tag.
     */
    @JvmStatic
    @UiThread
    fun removeFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        executeTransaction: Boolean,
    ): Boolean {
        Modules.getThreading()
            .ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")

        // Delegating to the AllowingStateLoss overload keeps state loss allowed for the fragment
        // found by tag.
        fragmentManager.findFragmentByTag(fragmentTag)?.let { fragmentToRemove ->
            return removeFragmentAllowingStateLoss(fragmentManager, fragmentToRemove, executeTransaction)
        }
        return false
    }

    /**
     * Removes a fragment.
     */
    @JvmStatic
    @UiThread
    fun removeFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        executeTransaction: Boolean,
    ): Boolean {
        Modules.getThreading()
            .ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")

        val transaction = fragmentManager
            .beginTransaction()
            .remove(fragment)
        if (executeTransaction) {
            transaction.commitNowAllowingStateLoss()
        } else {
            transaction.commitAllowingStateLoss()
        }
        return true
    }
}
