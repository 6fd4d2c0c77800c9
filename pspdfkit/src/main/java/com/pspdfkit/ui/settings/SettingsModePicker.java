package com.pspdfkit.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.drawables.ColorCircleDrawable;
import com.pspdfkit.ui.LocalizedSwitch;
import com.pspdfkit.utils.PdfLog;

import java.util.EnumSet;

/**
 * A view allowing the user to pick the layout, scroll, transition and theme modes used when viewing documents.
 */
@Deprecated
public class SettingsModePicker extends CardView {

    private static final String LOG_TAG = "PSPDFKit.SettingsModePicker";

    /**
     * Wraps the caller's context in the settings dialog style, so the inflated layout and its
     * resources resolve against that theme. The theme comes from the pspdf__settingsDialogStyle
     * attribute when it is set, and from PSPDFKit_SettingsDialog otherwise. Every constructor
     * passes through here before reaching CardView.
     */
    private static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, ThemeUtils.getThemeResourceId(context, R.attr.pspdf__settingsDialogStyle,
                R.style.PSPDFKit_SettingsDialog));
    }

    @Nullable
    private PageScrollMode transitionMode;
    @Nullable
    private PageLayoutMode layoutMode;
    @Nullable
    private PageScrollDirection scrollMode;
    @Nullable
    private ThemeMode themeMode;
    /**
     * Zero means the system default timeout and Long.MAX_VALUE means the screen stays awake; the
     * switch only offers those two values. Any other value hides the switch.
     */
    private long screenTimeoutMillis = 0;

    @NonNull private SettingsModePickerItem transitionJumpButton;
    @NonNull private SettingsModePickerItem transitionContinuousButton;
    @NonNull private SettingsModePickerItem layoutSingleButton;
    @NonNull private SettingsModePickerItem layoutDoubleButton;
    @NonNull private SettingsModePickerItem layoutAutoButton;
    @NonNull private SettingsModePickerItem scrollHorizontalButton;
    @NonNull private SettingsModePickerItem scrollVerticalButton;
    @NonNull private SettingsModePickerItem themeDefaultButton;
    @NonNull private SettingsModePickerItem themeNightButton;
    @NonNull private View screenAwakeSeparator;
    @NonNull private LinearLayout screenAwakeContainer;
    @NonNull private LocalizedSwitch screenAwakeSwitch;

    @Nullable private OnModeChangedListener onModeChangedListener;

    /**
     * Create a new instance.
     *
     * @param context a Context used to create the custom view.
     */
    public SettingsModePicker(@NonNull Context context) {
        super(getThemedContext(context));
        init();
    }

    /**
     * Create a new instance from an XML resource.
     *
     * @param context a Context used to create the custom view.
     * @param attrs   The attributes specified in the XML resource.
     */
    public SettingsModePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getThemedContext(context), attrs);
        init();
    }

    /**
     * Create a new instance from an XML resource.
     *
     * @param context      a Context used to create the custom view.
     * @param attrs        The attributes specified in the XML resource.
     * @param defStyleAttr An attribute in the active theme that contains a reference to a style resource
     *                     to supply default values for this view. May be 0 to not look for defaults.
     */
    public SettingsModePicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getThemedContext(context), attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the picker layout and wires each item to its mode. The modes stay null until a
     * setter runs, so no item is activated at first.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__view_settings_mode_picker, this, true);
        transitionJumpButton = findViewById(R.id.pspdf__transition_jump_button);
        transitionContinuousButton = findViewById(R.id.pspdf__transition_continuous_button);
        layoutSingleButton = findViewById(R.id.pspdf__layout_single_button);
        layoutDoubleButton = findViewById(R.id.pspdf__layout_double_button);
        layoutAutoButton = findViewById(R.id.pspdf__layout_auto_button);
        scrollHorizontalButton = findViewById(R.id.pspdf__scroll_horizontal_button);
        scrollVerticalButton = findViewById(R.id.pspdf__scroll_vertical_button);
        themeDefaultButton = findViewById(R.id.pspdf__theme_default_button);
        themeNightButton = findViewById(R.id.pspdf__theme_night_button);
        screenAwakeSeparator = findViewById(R.id.pspdf__screen_awake_separator);
        screenAwakeContainer = findViewById(R.id.pspdf__screen_awake_container);
        screenAwakeSwitch = findViewById(R.id.pspdf__screen_awake_switch);

        transitionJumpButton.setOnClickListener(setTransitionModeAndReturnListener(PageScrollMode.PER_PAGE));
        transitionContinuousButton.setOnClickListener(setTransitionModeAndReturnListener(PageScrollMode.CONTINUOUS));
        layoutSingleButton.setOnClickListener(setLayoutModeAndReturnListener(PageLayoutMode.SINGLE));
        layoutDoubleButton.setOnClickListener(setLayoutModeAndReturnListener(PageLayoutMode.DOUBLE));
        layoutAutoButton.setOnClickListener(setLayoutModeAndReturnListener(PageLayoutMode.AUTO));
        scrollHorizontalButton.setOnClickListener(setScrollModeAndReturnListener(PageScrollDirection.HORIZONTAL));
        scrollVerticalButton.setOnClickListener(setScrollModeAndReturnListener(PageScrollDirection.VERTICAL));
        themeDefaultButton.setOnClickListener(setThemeModeAndReturnListener(ThemeMode.DEFAULT));
        themeNightButton.setOnClickListener(setThemeModeAndReturnListener(ThemeMode.NIGHT));

        // Update the drawables for the theme mode because they have a single color and we can't create them in the XML file.
        if (themeDefaultButton.getIcon().getDrawable() == null) {
            StateListDrawable themeDefaultCircleDrawable = generateThemeListDrawable(ThemeMode.DEFAULT);
            themeDefaultButton.getIcon().setImageDrawable(themeDefaultCircleDrawable);
        }
        if (themeNightButton.getIcon().getDrawable() == null) {
            StateListDrawable themeNightCircleDrawable = generateThemeListDrawable(ThemeMode.NIGHT);
            themeNightButton.getIcon().setImageDrawable(themeNightCircleDrawable);
        }

        screenAwakeSwitch.setOnCheckedChangeListener(getOnScreenTimeoutChangeListener());
    }

    /**
     * Builds a circle drawable with an activated state and a fallback state. The fill is white for
     * the default theme and black for night, and the outline colour follows the picker item
     * colours. It returns null for any other theme, and the caller then sets a null image.
     */
    private StateListDrawable generateThemeListDrawable(@NonNull ThemeMode theme) {
        int activatedDefault = ContextCompat.getColor(getContext(), R.color.pspdf__settings_mode_picker_item_activated);
        int enabledDefault = ContextCompat.getColor(getContext(), R.color.pspdf__settings_mode_picker_item_default);
        StateListDrawable themeColorCircleStateList = new StateListDrawable();
        switch (theme) {
            case DEFAULT:
                // The activated state is added first because StateListDrawable picks the first
                // matching entry, and the empty state set matches everything.
                themeColorCircleStateList.addState(new int[] {android.R.attr.state_activated},
                        ColorCircleDrawable.filledCircle(getContext(), activatedDefault, Color.WHITE));
                themeColorCircleStateList.addState(new int[] {},
                        ColorCircleDrawable.filledCircle(getContext(), enabledDefault, Color.WHITE));
                break;
            case NIGHT:
                themeColorCircleStateList.addState(new int[] {android.R.attr.state_activated},
                        ColorCircleDrawable.filledCircle(getContext(), activatedDefault, Color.BLACK));
                themeColorCircleStateList.addState(new int[] {},
                        ColorCircleDrawable.filledCircle(getContext(), enabledDefault, Color.BLACK));
                break;
            default:
                PdfLog.e(LOG_TAG, "Theme %s mode not handled", theme);
                return null;
        }
        return themeColorCircleStateList;
    }

    /**
     * User clicks pass true so the listener hears about them; the public setters pass false.
     */
    private OnClickListener setThemeModeAndReturnListener(@NonNull ThemeMode theme) {
        return v -> setThemeModeAndNotifyListener(theme, true);
    }

    private OnClickListener setScrollModeAndReturnListener(@NonNull PageScrollDirection scroll) {
        return v -> setScrollModeAndNotifyListener(scroll, true);
    }

    private OnClickListener setLayoutModeAndReturnListener(@NonNull PageLayoutMode layout) {
        return v -> setPageLayoutModeAndNotifyListener(layout, true);
    }

    private OnClickListener setTransitionModeAndReturnListener(@NonNull PageScrollMode transition) {
        return v -> setTransitionModeAndNotifyListener(transition, true);
    }

    /**
     * Maps the switch to the two timeout values: checked gives Long.MAX_VALUE (stay awake) and
     * unchecked gives 0 (system default).
     */
    private CompoundButton.OnCheckedChangeListener getOnScreenTimeoutChangeListener() {
        return (buttonView, isChecked) -> {
            if (onModeChangedListener != null) {
                onModeChangedListener.OnScreenTimeoutChange(isChecked ? Long.MAX_VALUE : 0L);
            }
        };
    }

    private void updateTransitionButtons() {
        transitionJumpButton.setActivated(transitionMode == PageScrollMode.PER_PAGE);
        transitionContinuousButton.setActivated(transitionMode == PageScrollMode.CONTINUOUS);
    }

    /**
     * Enables all three items again here; the incompatibility check that follows each setter may
     * disable them once more.
     */
    private void updateLayoutButtons() {
        layoutSingleButton.setActivated(layoutMode == PageLayoutMode.SINGLE);
        layoutDoubleButton.setActivated(layoutMode == PageLayoutMode.DOUBLE);
        layoutAutoButton.setActivated(layoutMode == PageLayoutMode.AUTO);

        layoutSingleButton.setEnabled(true);
        layoutDoubleButton.setEnabled(true);
        layoutAutoButton.setEnabled(true);
    }

    private void updateScrollButtons() {
        scrollHorizontalButton.setActivated(scrollMode == PageScrollDirection.HORIZONTAL);
        scrollVerticalButton.setActivated(scrollMode == PageScrollDirection.VERTICAL);
    }

    private void updateThemeButtons() {
        themeDefaultButton.setActivated(themeMode == ThemeMode.DEFAULT);
        themeNightButton.setActivated(themeMode == ThemeMode.NIGHT);
    }

    /**
     * Sets the transition mode to be selected in the UI.
     *
     * @param transition New transition mode.
     */
    public void setTransitionMode(@NonNull PageScrollMode transition) {
        Preconditions.requireArgumentNotNull(transition, "transition");
        setTransitionModeAndNotifyListener(transition, false);
    }

    /**
     * Notifies only on a real change, so clicking the item that is already selected sends nothing.
     * The layout items are still re-enabled when the new mode is no longer continuous, which
     * undoes an earlier lockout.
     */
    private void setTransitionModeAndNotifyListener(@NonNull PageScrollMode transition, boolean notifyListener) {
        if (transitionMode != transition) {
            transitionMode = transition;
            updateTransitionButtons();
            if (notifyListener && onModeChangedListener != null) {
                // The transition value is reported through OnScrollModeChange, because its type is
                // PageScrollMode.
                onModeChangedListener.OnScrollModeChange(transitionMode);
            }
        }
        if (!preventUiReflectingIncompatibleModes()) {
            updateLayoutButtons();
        }
    }

    /*
     * Sets the layout mode to be selected in the UI.
     *
     * @param layout New layout mode.
     */
    public void setPageLayoutMode(@NonNull PageLayoutMode layout) {
        Preconditions.requireArgumentNotNull(layout, "layout");
        setPageLayoutModeAndNotifyListener(layout, false);
    }

    /**
     * The incompatibility check runs after the update, so a continuous transition still forces
     * AUTO to show even after the user picks another layout. The stored layoutMode and the
     * callback keep the value the user picked.
     */
    private void setPageLayoutModeAndNotifyListener(@NonNull PageLayoutMode layout, boolean notifyListener) {
        if (layoutMode != layout) {
            layoutMode = layout;
            updateLayoutButtons();
            if (notifyListener && onModeChangedListener != null) {
                onModeChangedListener.OnPageLayoutChange(layout);
            }
        }
        preventUiReflectingIncompatibleModes();
    }

    /**
     * Sets the scroll mode to be selected in the UI.
     *
     * @param scroll New scroll mode.
     */
    public void setScrollMode(@NonNull PageScrollDirection scroll) {
        Preconditions.requireArgumentNotNull(scroll, "scroll");
        setScrollModeAndNotifyListener(scroll, false);
    }

    /**
     * Also switches the continuous transition icon to match the direction. This setIcon re-tints
     * the drawable with the item's colour list.
     */
    private void setScrollModeAndNotifyListener(@NonNull PageScrollDirection scroll, boolean notifyListener) {
        if (scrollMode != scroll) {
            scrollMode = scroll;
            if (scroll == PageScrollDirection.HORIZONTAL) {
                transitionContinuousButton.setIcon(ContextCompat.getDrawable(getContext(),
                        R.drawable.pspdf__ic_settings_continuous_horizontal));
            } else {
                transitionContinuousButton.setIcon(ContextCompat.getDrawable(getContext(),
                        R.drawable.pspdf__ic_settings_continuous_vertical));
            }

            updateScrollButtons();
            if (notifyListener && onModeChangedListener != null) {
                onModeChangedListener.OnScrollDirectionChange(scroll);
            }
        }
        preventUiReflectingIncompatibleModes();
    }

    /**
     * Sets the theme mode to be selected in the UI.
     *
     * @param theme New theme mode.
     */
    public void setThemeMode(@NonNull ThemeMode theme) {
        Preconditions.requireArgumentNotNull(theme, "theme");
        setThemeModeAndNotifyListener(theme, false);
    }

    /**
     * Sets the screen timeout mode to be selected in the UI
     */
    public void setScreenTimeoutMode(long screenTimeoutMillis) {
        this.screenTimeoutMillis = screenTimeoutMillis;
        if (screenTimeoutMillis == 0L) {
            screenAwakeSeparator.setVisibility(VISIBLE);
            screenAwakeContainer.setVisibility(VISIBLE);
            screenAwakeSwitch.setOnCheckedChangeListener(null);
            screenAwakeSwitch.setChecked(false);
            screenAwakeSwitch.setOnCheckedChangeListener(getOnScreenTimeoutChangeListener());
        } else if (screenTimeoutMillis == Long.MAX_VALUE) {
            screenAwakeSeparator.setVisibility(VISIBLE);
            screenAwakeContainer.setVisibility(VISIBLE);
            screenAwakeSwitch.setOnCheckedChangeListener(null);
            screenAwakeSwitch.setChecked(true);
            screenAwakeSwitch.setOnCheckedChangeListener(getOnScreenTimeoutChangeListener());
        } else {
            // Custom screen timeout don't display the screen awake switch.
            screenAwakeSeparator.setVisibility(GONE);
            screenAwakeContainer.setVisibility(GONE);
            // The listener stays detached here. If a later call passes 0 or Long.MAX_VALUE, it
            // attaches it again.
            screenAwakeSwitch.setOnCheckedChangeListener(null);
        }
    }

    private void setThemeModeAndNotifyListener(@NonNull ThemeMode theme, boolean notifyListener) {
        if (themeMode != theme) {
            themeMode = theme;
            updateThemeButtons();
            if (notifyListener && onModeChangedListener != null) {
                onModeChangedListener.OnThemeChange(theme);
            }
        }
        preventUiReflectingIncompatibleModes();
    }

    /**
     * Takes care of UI changes when incompatible mode combinations are detected. Should always be
     * called after calling setters above.
     *
     * @return true when an incompatible mode was detected.
     */
    private boolean preventUiReflectingIncompatibleModes() {
        // Continuous and double page don't work together.
        boolean incompatibleModeDetected = false;
        if (transitionMode == PageScrollMode.CONTINUOUS) {
            incompatibleModeDetected = true;
            layoutSingleButton.setActivated(false);
            layoutDoubleButton.setActivated(false);
            layoutAutoButton.setActivated(true);
            layoutSingleButton.setEnabled(false);
            layoutDoubleButton.setEnabled(false);
            layoutAutoButton.setEnabled(false);
        }
        return incompatibleModeDetected;
    }

    /**
     * Sets the listener that is notified if the user changed the mode.
     */
    public void setOnModeChangedListener(@Nullable OnModeChangedListener onModeChangedListener) {
        this.onModeChangedListener = onModeChangedListener;
    }

    /**
     * Defines which items inside the settings menu should be shown and which should be hidden.
     *
     * @param settingsMenuItemShown set of settings items which should be shown.
     */
    public void setItemsVisibility(@NonNull EnumSet<SettingsMenuItemType> settingsMenuItemShown) {
        // Handle page transition settings item.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_TRANSITION)) {
            findViewById(R.id.pspdf__transition_header).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__transition_container).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__layout_separator).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.pspdf__transition_header).setVisibility(GONE);
            findViewById(R.id.pspdf__transition_container).setVisibility(GONE);
            findViewById(R.id.pspdf__layout_separator).setVisibility(GONE);

        }

        // Handle page layout settings item.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_LAYOUT)) {
            findViewById(R.id.pspdf__layout_header).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__layout_container).setVisibility(VISIBLE);
            // Update the separator visibility if this item is shown.
            if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_TRANSITION)) {
                findViewById(R.id.pspdf__layout_separator).setVisibility(VISIBLE);
            }
        } else {
            findViewById(R.id.pspdf__layout_header).setVisibility(GONE);
            findViewById(R.id.pspdf__layout_container).setVisibility(GONE);
            findViewById(R.id.pspdf__layout_separator).setVisibility(GONE);
        }

        // Handle scroll direction settings item.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.SCROLL_DIRECTION)) {
            findViewById(R.id.pspdf__scroll_header).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__scroll_container).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__scroll_separator).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.pspdf__scroll_header).setVisibility(GONE);
            findViewById(R.id.pspdf__scroll_container).setVisibility(GONE);
            findViewById(R.id.pspdf__scroll_separator).setVisibility(GONE);
        }

        // Handle theme options settings item.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.THEME)) {
            findViewById(R.id.pspdf__theme_header).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__theme_container).setVisibility(VISIBLE);
            findViewById(R.id.pspdf__theme_separator).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.pspdf__theme_header).setVisibility(GONE);
            findViewById(R.id.pspdf__theme_container).setVisibility(GONE);
            findViewById(R.id.pspdf__theme_separator).setVisibility(GONE);
        }

        // Only show the screen awake switch if it's set to default or if it's set to always on.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.SCREEN_AWAKE) &&
                (screenTimeoutMillis == 0L ||
                        screenTimeoutMillis == Long.MAX_VALUE)) {
            screenAwakeContainer.setVisibility(VISIBLE);
            screenAwakeSeparator.setVisibility(VISIBLE);
        } else {
            screenAwakeContainer.setVisibility(GONE);
            screenAwakeSeparator.setVisibility(GONE);
        }
    }

    /**
     * Interface definition for a callback to be invoked when something is selected in the settings
     * menu.
     */
    public interface OnModeChangedListener {

        /**
         * Callback method to be invoked when a transition is chosen.
         */
        void OnScrollModeChange(@NonNull PageScrollMode transition);

        /**
         * Callback method to be invoked when a layout is chosen.
         */
        void OnPageLayoutChange(@NonNull PageLayoutMode layout);

        /**
         * Callback method to be invoked when a scroll direction is chosen.
         */
        void OnScrollDirectionChange(@NonNull PageScrollDirection scroll);

        /**
         * Callback method to be invoked when a theme is chosen.
         */
        void OnThemeChange(@NonNull ThemeMode theme);

        /**
         * Callback method to be invoked when a timeout is chosen.
         */
        void OnScreenTimeoutChange(long timeoutMillis);
    }
}
