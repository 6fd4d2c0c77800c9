// Stand-in for the native PDF core: the tab order of the widgets of a document provider.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativeTabOrder {
    final ArrayList<Integer> mWidgetIDs;

    public NativeTabOrder(@Nullable ArrayList<Integer> widgetIDs) {
        this.mWidgetIDs = widgetIDs;
    }

    public @Nullable ArrayList<Integer> getWidgetIDs() {
        return mWidgetIDs;
    }
}
