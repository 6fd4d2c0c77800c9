package com.pspdfkit.document.sharing;

import androidx.annotation.NonNull;

/**
 * A particular app that documents are shared with, and the share action it is asked to do.
 */
public final class ShareTarget {

    @NonNull private final ShareAction shareAction;
    @NonNull private final String packageName;

    public ShareTarget(@NonNull ShareAction shareAction, @NonNull String packageName) {
        this.shareAction = shareAction;
        this.packageName = packageName;
    }

    @NonNull
    public ShareAction getShareAction() {
        return shareAction;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }
}
