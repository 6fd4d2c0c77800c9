/*
 * Lays out the stamp picker as a title bar above a content area. The stamp grid and the custom
 * stamp creator sit in the same frame, and only one of them is visible at a time.
 * customStampCreatorOpen records which one, and showStampPicker and showCustomStampCreator keep
 * that flag, the children's visibility and the title's back button in step. Picks from either
 * child and presses of both title buttons go to the optional listener. The date, time, items and
 * custom stamp are read and written straight through to the children.
 */
package com.pspdfkit.internal.ui.dialog.stamps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.List;

/**
 * Content of the stamp picker dialog: a title bar above either the grid of stamps or the custom
 * stamp creator.
 */
public class StampPickerLayout extends LinearLayout {

    /** Receives the picked stamp and the back action. */
    public interface StampPickerLayoutListener {
        /**
         * @param stampType The picked stamp.
         * @param openCustomStampCreator {@code true} if the custom stamp was picked, so the creator
         *     should be opened for it.
         */
        void onStampPicked(@NonNull StampPickerItem stampType, boolean openCustomStampCreator);

        /** Called when the back or close button of the title bar is pressed. */
        void onBack();
    }

    /**
     * Corner radius of the panel when it is not fullscreen; setFullscreen converts it to pixels.
     */
    private static final int CORNER_RADIUS_DP = 4;

    /**
     * May be null. Every callback checks it, so without a listener picks and back presses do
     * nothing.
     */
    @Nullable private final StampPickerLayoutListener listener;
    @NonNull private final DialogTitleView titleView;
    @NonNull private final StampGridLayout stampGridLayout;
    @NonNull private final CustomStampCreatorLayout customStampCreatorLayout;
    private boolean customStampCreatorOpen;
    @ColorInt private final int backgroundColor;

    /** @return The stamp picker attributes; recycle the array after reading. */
    @NonNull
    public static TypedArray getStampPickerStyle(@NonNull Context context) {
        // No attribute set, default attribute or default style is given, so only values from the
        // context's theme are read.
        return context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__StampPicker, 0, 0);
    }

    public StampPickerLayout(@NonNull Context context, boolean customStampCreatorOpen, @Nullable StampPickerLayoutListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TypedArray style = getStampPickerStyle(context);
        // White when the theme leaves the attribute unset; the array is recycled right after this
        // single read.
        backgroundColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        style.recycle();

        titleView = new DialogTitleView(context);
        titleView.setTitle(R.string.pspdf__annotation_type_stamp);
        titleView.setBackButtonOnClickListener(v -> onBackPressed());
        // Both buttons report the same back action, and the listener decides what back means in
        // the current view. Setting the close listener also makes the close button visible.
        titleView.setCloseButtonOnClickListener(v -> onBackPressed());
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final FrameLayout content = new FrameLayout(context);
        // Height 0 with weight 1 gives the content all the space under the title bar.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        stampGridLayout = new StampGridLayout(context, stampType -> {
            if (this.listener != null) {
                // A grid pick asks for the creator only when the picked stamp is the custom one.
                this.listener.onStampPicked(stampType, stampType.isCustomStamp());
            }
        });
        content.addView(stampGridLayout);

        customStampCreatorLayout = new CustomStampCreatorLayout(context, stampPickerItem -> {
            if (this.listener != null) {
                // A stamp finished in the creator never asks for the creator to be opened again.
                this.listener.onStampPicked(stampPickerItem, false);
            }
        });
        content.addView(customStampCreatorLayout);

        // Chooses the first view to show; either call also sets the flag and the back button.
        if (customStampCreatorOpen) {
            showCustomStampCreator();
        } else {
            showStampPicker();
        }
    }

    private void onBackPressed() {
        if (listener != null) {
            listener.onBack();
        }
    }

    public boolean isCustomStampCreatorOpen() {
        return customStampCreatorOpen;
    }

    /** Shows the grid of stamps. */
    public void showStampPicker() {
        customStampCreatorOpen = false;
        customStampCreatorLayout.setVisibility(GONE);
        stampGridLayout.setVisibility(VISIBLE);
        // The grid is the first level, so it has no back button, and the change is not animated.
        titleView.setBackButtonVisible(false, false);
    }

    /** Shows the custom stamp creator. */
    public void showCustomStampCreator() {
        customStampCreatorOpen = true;
        stampGridLayout.setVisibility(GONE);
        customStampCreatorLayout.setVisibility(VISIBLE);
        titleView.setBackButtonVisible(true, false);
        // The keyboard opens right away for typing the stamp text.
        customStampCreatorLayout.showKeyboard();
    }

    public boolean getDateSwitchState() {
        return customStampCreatorLayout.getDateSwitchState();
    }

    public void setDateSwitchState(boolean dateSwitchState) {
        customStampCreatorLayout.setDateSwitchState(dateSwitchState);
    }

    public boolean getTimeSwitchState() {
        return customStampCreatorLayout.getTimeSwitchState();
    }

    public void setTimeSwitchState(boolean timeSwitchState) {
        customStampCreatorLayout.setTimeSwitchState(timeSwitchState);
    }

    @NonNull
    public List<StampPickerItem> getItems() {
        return stampGridLayout.getItems();
    }

    public void setItems(@NonNull List<StampPickerItem> items) {
        stampGridLayout.setItems(items);
    }

    @Nullable
    public StampPickerItem getCustomStampAnnotation() {
        return customStampCreatorLayout.getCustomStamp();
    }

    public void setCustomStampAnnotation(@NonNull StampPickerItem customStampAnnotation) {
        customStampCreatorLayout.setCustomStamp(customStampAnnotation);
    }

    /** Rounds the corners of the panel unless it fills the screen. */
    public void setFullscreen(boolean fullscreen) {
        // Converts the 4 dp radius to pixels for the current display.
        final int cornerRadius = ViewUtils.dpToPx(getContext(), CORNER_RADIUS_DP);
        // The creator is given the same flag and radius, so it can match the panel.
        customStampCreatorLayout.roundCornersIfNecessary(fullscreen, cornerRadius);
        if (fullscreen) {
            // Fullscreen uses a plain background with square corners.
            setBackgroundColor(backgroundColor);
        } else {
            // The same radius fills all eight entries of the array, so every corner is rounded
            // alike.
            ViewUtils.setRoundedCornersBackground(this, backgroundColor,
                    new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
    }
}
