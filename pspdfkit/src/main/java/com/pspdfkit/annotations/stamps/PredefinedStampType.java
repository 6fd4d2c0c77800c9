/*
 * Lists the stamp types that have fixed PDF names and maps both ways between them and StampType,
 * which carries only a name. getStampType wraps the stored name, and fromStampType searches the
 * constants for a matching name, ignoring case.
 */
package com.pspdfkit.annotations.stamps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The stamp types the SDK knows, with the names stored in the PDF.
 */
public enum PredefinedStampType {
    ACCEPTED("Accepted"),
    APPROVED("Approved"),
    NOT_APPROVED("NotApproved"),
    DRAFT("Draft"),
    FINAL("Final"),
    COMPLETED("Completed"),
    CONFIDENTIAL("Confidential"),
    FOR_PUBLIC_RELEASE("ForPublicRelease"),
    NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease"),
    FOR_COMMENT("ForComment"),
    VOID("Void"),
    PRELIMINARY_RESULTS("PreliminaryResults"),
    INFORMATION_ONLY("InformationOnly"),
    REJECTED("Rejected"),
    INITIAL_HERE("InitialHere"),
    SIGN_HERE("SignHere"),
    WITNESS("Witness"),
    CUSTOM("Custom");

    @NonNull private final String name;

    PredefinedStampType(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public StampType getStampType() {
        // Creates a new StampType on each call, but StampType compares by name, so the results of
        // repeated calls are equal.
        return StampType.fromName(name);
    }

    /** The predefined type with the stamp type's name, or null for other names. */
    @Nullable
    public static PredefinedStampType fromStampType(@Nullable StampType stampType) {
        if (stampType == null) {
            return null;
        }
        // Searches in declaration order: "approved" and "APPROVED" both map to APPROVED, and any
        // name outside the list gives null.
        for (PredefinedStampType type : values()) {
            if (type.name.equalsIgnoreCase(stampType.getName())) {
                return type;
            }
        }
        return null;
    }
}
