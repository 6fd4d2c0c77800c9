/*
 * Wraps one predefined viewer command, chosen from the nested enum. The one-argument constructor
 * passes null sub-actions to the two-argument one, which hands them to Action. Neither equals nor
 * hashCode is overridden here.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Runs one of the viewer's predefined commands. */
public class NamedAction extends Action {

    /** The predefined commands. */
    public enum NamedActionType {
        NEXTPAGE,
        PREVIOUSPAGE,
        FIRSTPAGE,
        LASTPAGE,
        GOBACK,
        GOFORWARD,
        GOTOPAGE,
        FIND,
        PRINT,
        OUTLINE,
        SEARCH,
        BRIGHTNESS,
        ZOOMIN,
        ZOOMOUT,
        SAVEAS,
        INFO,
        UNKNOWN
    }

    /**
     * getType returns NAMED for every command, so callers read this field to tell one command from
     * another.
     */
    @NonNull private final NamedActionType namedActionType;

    public NamedAction(@NonNull NamedActionType namedActionType) {
        this(namedActionType, null);
    }

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable List<Action> subActions) {
        super(subActions);
        this.namedActionType = namedActionType;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }
}
