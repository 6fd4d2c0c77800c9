/*
 * Fans text selection events out to two listener sets: one for entering and leaving text selection
 * mode, and one for changes to the selection itself. Each notify method first checks through the
 * threading module that it is on the UI thread, then calls the listeners of the matching set;
 * adding and removing listeners does no such check. The before-change notification lets listeners
 * veto a change, while the other notifications call every listener. clear empties both sets.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.TextSelectionEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

public class TextSelectionListenersCollection implements TextSelectionEventDispatcher {

    @NonNull
    private final ListenerCollection<TextSelectionManager.OnTextSelectionModeChangeListener> textSelectionModeChangeListeners;

    @NonNull
    private final ListenerCollection<TextSelectionManager.OnTextSelectionChangeListener> textSelectionChangeListeners;

    public TextSelectionListenersCollection() {
        // Both collections start empty, so a notification sent before any listener is added calls
        // nothing.
        this.textSelectionModeChangeListeners = new ListenerCollection<>();
        this.textSelectionChangeListeners = new ListenerCollection<>();
    }

    @Override
    public void notifyTextSelectionModeEntered(@NonNull final TextSelectionController controller) {
        ensureUiThread();
        for (TextSelectionManager.OnTextSelectionModeChangeListener textSelectionModeChangeListener : textSelectionModeChangeListeners) {
            textSelectionModeChangeListener.onEnterTextSelectionMode(controller);
        }
    }

    @Override
    public void notifyTextSelectionModeExited(@NonNull final TextSelectionController controller) {
        ensureUiThread();
        for (TextSelectionManager.OnTextSelectionModeChangeListener textSelectionModeChangeListener : textSelectionModeChangeListeners) {
            textSelectionModeChangeListener.onExitTextSelectionMode(controller);
        }
    }

    @Override
    public boolean notifyBeforeTextSelectionChanged(@Nullable final TextSelection newTextSelection, @Nullable final TextSelection currentTextSelection) {
        ensureUiThread();
        // Works as a veto: the first listener that returns false stops the loop and makes the
        // method return false, and later listeners are not asked. With no listeners, or when all
        // of them return true, the result is true.
        for (TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener : textSelectionChangeListeners) {
            if (!textSelectionChangeListener.onBeforeTextSelectionChange(newTextSelection, currentTextSelection)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyAfterTextSelectionChanged(@Nullable final TextSelection newTextSelection, @Nullable final TextSelection oldTextSelection) {
        ensureUiThread();
        // Every listener in the set is called and the return values play no part, unlike the
        // before-change notification.
        for (TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener : textSelectionChangeListeners) {
            textSelectionChangeListener.onAfterTextSelectionChange(newTextSelection, oldTextSelection);
        }
    }

    @Override
    public void addOnTextSelectionModeChangeListener(@NonNull final TextSelectionManager.OnTextSelectionModeChangeListener textSelectionModeChangeListener) {
        textSelectionModeChangeListeners.add(textSelectionModeChangeListener);
    }

    @Override
    public void removeOnTextSelectionModeChangeListener(@NonNull final TextSelectionManager.OnTextSelectionModeChangeListener textSelectionModeChangeListener) {
        textSelectionModeChangeListeners.remove(textSelectionModeChangeListener);
    }

    @Override
    public void addOnTextSelectionChangeListener(@NonNull final TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener) {
        textSelectionChangeListeners.add(textSelectionChangeListener);
    }

    @Override
    public void removeOnTextSelectionChangeListener(@NonNull final TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener) {
        textSelectionChangeListeners.remove(textSelectionChangeListener);
    }

    /**
     * All four notify methods run this check first; the message goes to the threading module to
     * describe a call made off the UI thread.
     */
    private void ensureUiThread() {
        Modules.getThreading().ensureUiThread("Text selection listeners touched on non ui thread.");
    }

    /**
     * Removes every listener of both kinds. After this, notifications reach no one, and
     * notifyBeforeTextSelectionChanged returns true.
     */
    public void clear() {
        textSelectionChangeListeners.clear();
        textSelectionModeChangeListeners.clear();
    }
}
