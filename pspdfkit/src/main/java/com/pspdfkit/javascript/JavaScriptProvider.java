package com.pspdfkit.javascript;

/**
 * Controls the JavaScript of a document (form calculations, validation and actions).
 */
public interface JavaScriptProvider {

    boolean isJavaScriptEnabled();

    void setJavaScriptEnabled(boolean enabled);
}
