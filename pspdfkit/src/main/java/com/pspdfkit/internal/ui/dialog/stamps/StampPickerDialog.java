package com.pspdfkit.internal.ui.dialog.stamps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog used to show the {@link StampPickerLayout}, including the interface for creating a custom stamp.
 *
 * The dialog should be handled using the {@link #show(FragmentManager, StampPickerDialogListener)}
 * {@link #restore(FragmentManager, StampPickerDialogListener)} methods.
 * The underlying {@link StampPickerLayout} state will be retained as long as the user doesn't dismiss the dialog.
 */
public class StampPickerDialog extends AppCompatDialogFragment {

    public interface StampPickerDialogListener {
        /**
         * Dialog StampPickerLayout listener, used to deliver the selected stamp picker item.
         *
         * @param stampType The selected stamp picker item.
         * @param openCustomStampCreator If true, the custom stamp creator should also be opened.
         */
        void onStampPicked(@NonNull StampPickerItem stampType, boolean openCustomStampCreator);
    }

    @NonNull
    public static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";

    // Default dialog width.
    private static final int DEFAULT_MAX_WIDTH_DP = 480;
    // Default dialog height.
    private static final int DEFAULT_MAX_HEIGHT_DP = 560;

    /** If true, the custom stamp creator will be opened when the Stamp Picker Dialog is opened. */
    private boolean customStampCreatorOpen = false;

    /**
     * Create a Stamp Picker Dialog or return the existing one if already showing.
     *
     * @param fragmentManager The fragment manager to use when adding a stamp picker dialog.
     * @param listener A stamp picker dialog listener.
     * @return The newly created or existing stamp picker dialog.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull final FragmentManager fragmentManager, @NonNull final StampPickerDialogListener listener) {
        // Reusing the tagged fragment keeps a single picker per fragment manager; the listener is
        // replaced on every call so callbacks reach the latest caller.
        StampPickerDialog stampPickerDialog = getInstance(fragmentManager);
        stampPickerDialog.listener = listener;

        // Let's show the dialog.
        if (!stampPickerDialog.isAdded()) {
            stampPickerDialog.show(fragmentManager, FRAGMENT_TAG);
        }
        return stampPickerDialog;
    }

    /**
     * Restores an existing Stamp Picker Dialog. In case the dialog was not shown prior to this call, null is returned.
     *
     * @param fragmentManager The fragment manager to use when trying to restore the stamp picker dialog.
     * @param listener A stamp picker dialog listener.
     * @return The existing stamp picker dialog.
     */
    @Nullable
    public static StampPickerDialog restore(@NonNull final FragmentManager fragmentManager, @NonNull final StampPickerDialogListener listener) {
        // Listeners are not saved with the fragment, so after recreation callers must reattach one
        // here or picks are silently dropped.
        final StampPickerDialog stampPickerDialog = findFragment(fragmentManager);
        if (stampPickerDialog != null) {
            stampPickerDialog.listener = listener;
        }
        return stampPickerDialog;
    }

    /**
     * Helper method to find the Stamp Picker Dialog.
     *
     * @param fragmentManager The fragment manager to use when looking for the dialog.
     * @return The existing stamp picker dialog.
     */
    @Nullable
    public static StampPickerDialog findFragment(@NonNull final FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Helper method that returns an instance of the stamp picker dialog, in case one already exists it's reused, otherwise a different one will be created.
     *
     * @param fragmentManager The fragment manager to use when looking or creating the dialog.
     * @return The existing or created stamp picker dialog.
     */
    @NonNull
    private static StampPickerDialog getInstance(@NonNull final FragmentManager fragmentManager) {
        StampPickerDialog stampPickerDialog = findFragment(fragmentManager);
        if (stampPickerDialog == null) {
            stampPickerDialog = new StampPickerDialog();
            // An empty arguments bundle is set so the fragment can be recreated by the framework
            // with arguments present.
            stampPickerDialog.setArguments(new Bundle());
        }
        return stampPickerDialog;
    }

    /** Receives the picked stamps. */
    @Nullable
    private StampPickerDialogListener listener;

    /** Stores the page index for which this dialog is being shown. */
    private int pageIndex = -1;

    /** The original position of the touch that opened the stamp picker. */
    @Nullable
    private PointF touchPoint;

    /** Datestamp toggle state. */
    @Nullable
    private Boolean dateSwitchState;

    /** Timestamp toggle state. */
    @Nullable
    private Boolean timeSwitchState;

    /** A list of {@link StampPickerItem}s to set after the dialog is inflated. */
    @Nullable
    private List<StampPickerItem> stampPickerItems;

    /** A {@link StampPickerItem} that represents a custom stamp created by the user. */
    @Nullable
    private StampPickerItem customStampAnnotation;

    /** Layout displayed on the dialog. */
    @Nullable
    private StampPickerLayout stampPickerLayout;

    // region Fragment LifeCycle

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // State is restored here rather than in onCreate because setupDialog, called from the
        // dialog creation path, immediately pushes these fields into the new layout.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }

        // The style must be set before super.onCreateDialog, which reads it when building the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);

        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        // Populate the layout.
        stampPickerLayout = new StampPickerLayout(getContext(), customStampCreatorOpen, new StampPickerLayout.StampPickerLayoutListener() {

            @Override
            public void onStampPicked(@NonNull final StampPickerItem stampType, final boolean openCustomStampCreator) {
                if (listener != null) {
                    listener.onStampPicked(stampType, openCustomStampCreator);
                }
            }

            // Back first leaves the custom stamp creator and only dismisses the dialog from the
            // picker itself.
            @Override
            public void onBack() {
                if (stampPickerLayout != null) {
                    if (stampPickerLayout.isCustomStampCreatorOpen()) {
                        stampPickerLayout.showStampPicker();
                    } else {
                        dismiss();
                    }
                }
            }
        });

        // Values set before the layout exists are held in fields and applied here once it is
        // built.
        if (dateSwitchState != null) {
            stampPickerLayout.setDateSwitchState(dateSwitchState);
        }
        if (timeSwitchState != null) {
            stampPickerLayout.setTimeSwitchState(timeSwitchState);
        }
        if (stampPickerItems != null) {
            stampPickerLayout.setItems(stampPickerItems);
        }
        if (customStampAnnotation != null) {
            stampPickerLayout.setCustomStampAnnotation(customStampAnnotation);
        }

        dialog.setContentView(stampPickerLayout);
    }

    private void onRestoreState(@NonNull final Bundle bundle) {
        pageIndex = bundle.getInt(STATE_PAGE_INDEX, -1);
        touchPoint = bundle.getParcelable(STATE_TOUCH_POINT);
        customStampAnnotation = bundle.getParcelable(STATE_CUSTOM_STAMP);
        // getBoolean returns false when the key is absent, so after a restore these are never null
        // and always override the layout's own defaults, even if the layout was never created
        // before saving.
        dateSwitchState = bundle.getBoolean(STATE_DATE_SWITCH);
        timeSwitchState = bundle.getBoolean(STATE_TIME_SWITCH);
        stampPickerItems = bundle.getParcelableArrayList(STATE_STAMPS_LIST);
        // Read before setupDialog runs, so the recreated layout is constructed with the creator
        // already open or closed as it was saved.
        customStampCreatorOpen = bundle.getBoolean(STATE_STAMP_CREATOR_OPEN);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // The window is only available once the dialog is shown; without it there is nothing to
        // size.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        final TypedArray panelAttributes = StampPickerLayout.getStampPickerStyle(getContext());
        final int dialogMaxHeight = panelAttributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight, ViewUtils.dpToPx(getContext(), DEFAULT_MAX_HEIGHT_DP));
        final int dialogMaxWidth = panelAttributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth, ViewUtils.dpToPx(getContext(), DEFAULT_MAX_WIDTH_DP));
        // TypedArray must be recycled after reading; the values are already copied into ints.
        panelAttributes.recycle();

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Width decides fullscreen: a screen narrower than the max width fills both dimensions; a
        // short screen only stretches the height. E.g. 400px wide vs 480dp max at density 1 gives
        // MATCH_PARENT x MATCH_PARENT.
        final boolean fullscreen = screenWidth < dialogMaxWidth;
        final boolean matchesHeight = screenHeight < dialogMaxHeight;

        // Configure layout of the dialog.
        dialog.getWindow().setLayout(fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : dialogMaxWidth, fullscreen || matchesHeight ? ViewGroup.LayoutParams.MATCH_PARENT : dialogMaxHeight);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Combined with the transparent background, the panel's own layout draws the visible frame
        // and dimming.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The layout adapts its own appearance to the fullscreen decision made above.
        if (stampPickerLayout != null) {
            stampPickerLayout.setFullscreen(fullscreen);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state.
        outState.putInt(STATE_PAGE_INDEX, pageIndex);

        // Only written when set, so a restore without a touch gets null back from getParcelable.
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }

        // While the layout exists it holds the current values; the fields may be stale copies, so
        // the layout is saved in preference to them.
        if (stampPickerLayout != null) {
            outState.putBoolean(STATE_DATE_SWITCH, stampPickerLayout.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPickerLayout.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPickerLayout.isCustomStampCreatorOpen());
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPickerLayout.getCustomStampAnnotation());
            // Copied into an ArrayList because the bundle accepts only ArrayList, whatever List
            // the layout returns.
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerLayout.getItems()));
        } else {
            if (customStampAnnotation != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStampAnnotation);
            }
            if (stampPickerItems != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerItems));
            }
        }
    }

    // endregion

    // region Setters

    @Nullable
    public StampPickerItem getCustomStamp() {
        // Prefer the layout's value since the user may have edited the stamp after it was set.
        if (stampPickerLayout != null) {
            return stampPickerLayout.getCustomStampAnnotation();
        } else {
            return customStampAnnotation;
        }
    }

    /**
     * Stored in the field too so it survives if the layout is later recreated.
     */
    public void setCustomStamp(@NonNull final StampPickerItem customStampAnnotation) {
        this.customStampAnnotation = customStampAnnotation;
        if (stampPickerLayout != null) {
            stampPickerLayout.setCustomStampAnnotation(customStampAnnotation);
        }
    }

    /**
     * Does nothing before the layout exists; the open state is only applied from saved state.
     */
    public void showCustomStampCreator() {
        if (stampPickerLayout != null) {
            stampPickerLayout.showCustomStampCreator();
        }
    }

    public List<StampPickerItem> getItems() {
        // Falls back to the last items set when the layout is absent or has none.
        if (stampPickerLayout != null && stampPickerLayout.getItems() != null) {
            return stampPickerLayout.getItems();
        } else {
            return stampPickerItems;
        }
    }

    /**
     * Kept in the field so the list is reapplied when setupDialog builds a new layout.
     */
    public void setItems(@NonNull final List<StampPickerItem> stampPickerItems) {
        this.stampPickerItems = stampPickerItems;
        if (stampPickerLayout != null) {
            stampPickerLayout.setItems(stampPickerItems);
        }
    }

    // endregion

    // region Getters and Setters

    public int getPageIndex() {
        // -1 means no page index was set or restored.
        return pageIndex;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Nullable
    public PointF getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(@Nullable final PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    @Nullable
    public StampPickerLayout getStampPickerLayout() {
        return stampPickerLayout;
    }

    // endregion
}
