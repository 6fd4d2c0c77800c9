/*
 * Describes sending form field values to a URI. The constructor copies the field names and flag
 * set, so later changes to the caller's collections do not reach the action. getFlags hands out a
 * fresh copy on each call.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Sends form field values to a URI. */
public class SubmitFormAction extends Action {

    /** How the form is submitted. */
    public enum SubmitFormActionFlag {
        INCLUDE_EXCLUDE,
        INCLUDE_NO_VALUE_FIELDS,
        EXPORT_FORMAT,
        GET_METHOD,
        SUBMIT_COORDINATES,
        XFDF,
        INCLUDE_APPEND_SAVES,
        INCLUDE_ANNOTATIONS,
        SUBMIT_PDF,
        CANONICAL_FORMAT,
        EXCLUDE_NON_USER_ANNOTATIONS,
        EMBED_FORM
    }

    @NonNull private final String uri;
    @NonNull private final List<String> fieldNames;
    @NonNull private final EnumSet<SubmitFormActionFlag> flags;

    public SubmitFormAction(@NonNull String uri, @NonNull List<String> fieldNames,
                            @NonNull EnumSet<SubmitFormActionFlag> flags, @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
        // A copy, so callers can reuse or change their list after construction.
        this.fieldNames = new ArrayList<>(fieldNames);
        // The EnumSet overload of copyOf accepts an empty set, so passing no flags is allowed.
        this.flags = EnumSet.copyOf(flags);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.SUBMIT_FORM;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @NonNull
    public List<String> getFieldNames() {
        return fieldNames;
    }

    @NonNull
    public EnumSet<SubmitFormActionFlag> getFlags() {
        // Each call returns a new set, so changes made by the caller leave the stored flags
        // untouched.
        return EnumSet.copyOf(flags);
    }
}
