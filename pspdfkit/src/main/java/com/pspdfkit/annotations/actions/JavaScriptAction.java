/*
 * Holds a script to run, with optional sub-actions. The one-argument constructor passes null
 * sub-actions to the two-argument one. Equality and hashing add the script text to Action's own
 * checks.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Runs a JavaScript script. */
public class JavaScriptAction extends Action {
    @NonNull private final String script;

    public JavaScriptAction(@NonNull String script) {
        this(script, null);
    }

    public JavaScriptAction(@NonNull String script, @Nullable List<Action> subActions) {
        super(subActions);
        this.script = script;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.JAVASCRIPT;
    }

    @NonNull
    public String getScript() {
        return script;
    }

    @Override
    public boolean equals(Object o) {
        // Because && short-circuits, the cast and the script comparison run only after Action's
        // comparison has returned true.
        return super.equals(o) && script.equals(((JavaScriptAction) o).script);
    }

    @Override
    public int hashCode() {
        // For example, an Action hash of 2 and a script hash of 7 give 2 * 31 + 7 = 69.
        return super.hashCode() * 31 + script.hashCode();
    }
}
