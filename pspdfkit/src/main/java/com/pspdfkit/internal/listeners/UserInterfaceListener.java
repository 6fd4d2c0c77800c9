/*
 * Callback receiving whether the user interface is enabled or disabled.
 */
package com.pspdfkit.internal.listeners;

public interface UserInterfaceListener {
    void onUserInterfaceEnabled(boolean enabled);
}
