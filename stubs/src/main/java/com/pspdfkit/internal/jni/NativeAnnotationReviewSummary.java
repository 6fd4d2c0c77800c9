// Stand-in for the native PDF core: review states of an annotation.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeAnnotationReviewSummary {
    final HashMap<NativeAuthorState, ArrayList<String>> mReviewNames;
    final NativeAuthorState mCurrentUserState;

    public NativeAnnotationReviewSummary(@NonNull HashMap<NativeAuthorState, ArrayList<String>> reviewNames, @NonNull NativeAuthorState currentUserState) {
        this.mReviewNames = reviewNames;
        this.mCurrentUserState = currentUserState;
    }

    public @NonNull HashMap<NativeAuthorState, ArrayList<String>> getReviewNames() {
        return mReviewNames;
    }

    public @NonNull NativeAuthorState getCurrentUserState() {
        return mCurrentUserState;
    }
}
