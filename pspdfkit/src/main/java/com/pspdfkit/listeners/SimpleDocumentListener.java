package com.pspdfkit.listeners;

/**
 * A {@link DocumentListener} to subclass when only a few of its methods are needed.
 */
public class SimpleDocumentListener implements DocumentListener {
}
