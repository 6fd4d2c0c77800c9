/*
 * Lists the kinds of PDF action; each Action subclass reports one from getType, as GoToAction
 * returns GOTO.
 */
package com.pspdfkit.annotations.actions;

/** Kinds of PDF actions. */
public enum ActionType {
    GOTO,
    GOTO_REMOTE,
    GOTO_EMBEDDED,
    LAUNCH,
    URI,
    HIDE,
    NAMED,
    SUBMIT_FORM,
    RESET_FORM,
    IMPORT_DATA,
    JAVASCRIPT,
    RENDITION,
    RICH_MEDIA_EXECUTE
}
