/*
 * Immutable node of a document's outline tree, built once through the nested Builder and never
 * changed afterwards. The Builder holds defaults and the settings given to it. build passes the
 * Builder to the private constructor, which copies every value and snapshots the children into an
 * unmodifiable list. Equality and hashing cover all fields, including the whole subtree of
 * children.
 */
package com.pspdfkit.document;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An entry of the document outline (table of contents): title, style, the action it triggers
 * and its child entries. Created through {@link Builder}.
 */
public final class OutlineElement {

    @NonNull private final String title;
    @Nullable private final Action action;
    @Nullable private final String pageLabel;
    @ColorInt private final int color;
    private final int style;
    private final boolean expanded;
    @NonNull private final List<OutlineElement> children;

    private OutlineElement(@NonNull Builder builder) {
        title = builder.title;
        action = builder.action;
        pageLabel = builder.pageLabel;
        color = builder.color;
        style = builder.style;
        expanded = builder.expanded;
        // Copying before wrapping means later changes to the list handed to setChildren don't
        // reach this element, and callers of getChildren can't modify it.
        children = Collections.unmodifiableList(new ArrayList<>(builder.children));
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public Action getAction() {
        return action;
    }

    @Nullable
    public String getPageLabel() {
        return pageLabel;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /** One of the {@link Typeface} styles. */
    public int getStyle() {
        return style;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @NonNull
    public List<OutlineElement> getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OutlineElement)) return false;
        OutlineElement that = (OutlineElement) o;
        // Compares children with List.equals, which calls each child's equals in turn, so two
        // elements are equal only if their entire subtrees match element by element and in order.
        // title is non-null by contract and is compared directly; action and pageLabel may be null
        // and go through Objects.equals.
        return color == that.color && style == that.style && expanded == that.expanded
            && title.equals(that.title) && Objects.equals(action, that.action)
            && Objects.equals(pageLabel, that.pageLabel) && children.equals(that.children);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal elements get equal hash codes.
        return Objects.hash(title, action, pageLabel, color, style, expanded, children);
    }

    /** Builder for {@link OutlineElement}. */
    public static final class Builder {
        @NonNull private final String title;
        @Nullable private Action action;
        @Nullable private String pageLabel;
        /**
         * Defaults when a setter isn't called: black text, Typeface.NORMAL style, collapsed, no
         * action, no page label and no children.
         */
        @ColorInt private int color = Color.BLACK;
        private int style = Typeface.NORMAL;
        private boolean expanded;
        @NonNull private List<OutlineElement> children = new ArrayList<>();

        public Builder(@NonNull String title) {
            this.title = title;
        }

        @NonNull
        public Builder setAction(@Nullable Action action) {
            this.action = action;
            return this;
        }

        @NonNull
        public Builder setPageLabel(@Nullable String pageLabel) {
            this.pageLabel = pageLabel;
            return this;
        }

        @NonNull
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        @NonNull
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        @NonNull
        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        @NonNull
        public Builder setChildren(@NonNull List<OutlineElement> children) {
            // Stores the caller's list without copying; the copy happens in build, so each build
            // call takes a snapshot of the list as it is at that moment.
            this.children = children;
            return this;
        }

        @NonNull
        public OutlineElement build() {
            return new OutlineElement(this);
        }
    }
}
