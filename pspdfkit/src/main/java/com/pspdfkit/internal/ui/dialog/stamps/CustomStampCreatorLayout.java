/*
 * Builds a custom stamp from typed text, a picked color and an optional date/time subtitle, shows
 * a live preview, and hands the finished item to a listener when the confirm button is tapped.
 * Text edits, color picks and switch toggles all go through upgradeCustomStamp, which replaces
 * stampPickerItem and redraws the preview from the shared annotation. Text edits and switch
 * toggles act only once stampPickerItem is set, and color picks only once annotation exists, so
 * setCustomStamp must supply a model before edits take effect. The confirm button is visible only
 * while the trimmed text is non-empty.
 */
package com.pspdfkit.internal.ui.dialog.stamps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.annotations.drawing.StampDrawable;
import com.pspdfkit.internal.ui.dialog.rx.ScaleViewOnSubscribe;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.listeners.SimpleTextWatcher;
import com.pspdfkit.internal.views.picker.ColorPickerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class CustomStampCreatorLayout extends RelativeLayout {

    /**
     * Enforced on the title field by an InputFilter.LengthFilter, so pasted or typed text is cut
     * at 40 characters.
     */
    private static final int MAX_TITLE_LENGTH = 40;
    /**
     * Debounce window for toggling the confirm button; each scale animation runs for half of it
     * (100 ms).
     */
    private static final int VIEW_TRANSITION_DURATION_MS = 200;
    private static final int COLOR_PICKER_MARGIN_DP = 16;
    private static final boolean DATE_SWITCH_DEFAULT_STATE = true;
    private static final boolean TIME_SWITCH_DEFAULT_STATE = true;

    /**
     * May be null, in which case tapping the confirm button does nothing.
     */
    @Nullable
    private final StampCreatorLayoutListener listener;
    /**
     * The current internal StampAnnotation we are changing.
     */
    @Nullable
    private StampAnnotation annotation;
    /**
     * Model backing this view.
     */
    @Nullable
    private StampPickerItem stampPickerItem;

    // UI Elements

    @NonNull
    private EditText customStampText;
    @NonNull
    private ImageView stampImageView;
    @NonNull
    private ColorPickerView colorPickerView;
    @NonNull
    private Switch dateSwitch;
    @NonNull
    private Switch timeSwitch;
    @NonNull
    private FloatingActionButton floatingActionButton;

    /**
     * Kept so roundCornersIfNecessary can repaint the same color with or without rounded corners.
     */
    @ColorInt
    private int backgroundColor;

    public interface StampCreatorLayoutListener {
        /**
         * Triggered when FAB has been tapped with a new Custom Stamp.
         */
        void onStampCreated(@NonNull final StampPickerItem stampPickerItem);
    }

    public CustomStampCreatorLayout(@NonNull final Context context, @Nullable final StampCreatorLayoutListener listener) {
        super(context);
        this.listener = listener;
        init();
    }

    /**
     * The style array is read completely and recycled before any view is touched, so no later step
     * may read from it. The layout must be inflated first because every other init step looks up
     * its views with findViewById.
     */
    private void init() {
        TypedArray style = StampPickerLayout.getStampPickerStyle(getContext());

        // Retrieve style colors and resources
        backgroundColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        final int textColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
        final int hintColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
        final int customStampAcceptIconColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, Color.WHITE);
        final int customStampAcceptIconBackgroundColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor, ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorAccent));
        final Drawable customStampAcceptIcon = getCustomStampAcceptIcon(style, customStampAcceptIconColor);
        style.recycle();

        initRootLayout();
        stampImageView = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);
        initCustomStampText(textColor, hintColor);
        LinearLayout linearLayoutContainer = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        initColorPickerView(linearLayoutContainer);
        initDateAndTimeSwitches(textColor);
        initFab(customStampAcceptIconBackgroundColor, customStampAcceptIcon);

        // Check if show/hide FAB if TextView (custom stamp text) is empty.
        confirmationFabVisibility(customStampText.getText().toString().trim(), false);

        // Adding dynamic DateTime text along with the stamp text in the annotation
        upgradeCustomStampDateTime();

    }


    private void initRootLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set background color
        setBackgroundColor(backgroundColor);
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);
    }

    private void initFab(int customStampAcceptIconBackgroundColor, Drawable customStampAcceptIcon) {
        floatingActionButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(customStampAcceptIconBackgroundColor));
        floatingActionButton.setImageDrawable(customStampAcceptIcon);
        // A tap with no listener, no model or an empty title is ignored, so a blank stamp is never
        // reported even if the button were visible.
        floatingActionButton.setOnClickListener(v -> {
            if (listener != null && stampPickerItem != null && !TextUtils.isEmpty(stampPickerItem.getTitle())) {
                listener.onStampCreated(stampPickerItem.mutate());
            }
        });
    }

    private void initDateAndTimeSwitches(int textColor) {
        dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        dateSwitch.setChecked(DATE_SWITCH_DEFAULT_STATE);
        // Either switch changing rebuilds the subtitle from both switch states via getDate.
        dateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> upgradeCustomStampDateTime());
        resetPrimaryTextColor(dateSwitch, textColor);

        timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(TIME_SWITCH_DEFAULT_STATE);
        timeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> upgradeCustomStampDateTime());
        resetPrimaryTextColor(timeSwitch, textColor);
    }

    private void initColorPickerView(LinearLayout linearLayoutContainer) {
        // The guarded setSelectedColor below cannot run during construction, since stampPickerItem
        // is still null then; setCustomStamp selects the color later.
        colorPickerView = new ColorPickerView(getContext(), PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS, false);
        colorPickerView.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (stampPickerItem != null && stampPickerItem.getTextColor() != null) {
            colorPickerView.setSelectedColor(stampPickerItem.getTextColor());
        }
        colorPickerView.setShowSelectionIndicator(true);

        // The color is written to the annotation before the item is rebuilt, because
        // replaceTextCustomStamp copies annotation.getColor() into the new item's text color;
        // swapping the order would keep the previous color. The current subtitle is reused so the
        // date/time text survives a color change.
        colorPickerView.setOnColorPickedListener((view, color) -> {
            if (annotation == null) {
                return;
            }
            annotation.setColor(color);
            upgradeCustomStamp(customStampText.getText().toString().trim(), stampPickerItem.getSubtitle());
        });

        final LinearLayout.LayoutParams colorPickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final int colorPickerViewMargin = ViewUtils.dpToPx(getContext(), COLOR_PICKER_MARGIN_DP);
        // 16 dp on left, top and right, with no bottom margin.
        colorPickerParams.setMargins(colorPickerViewMargin, colorPickerViewMargin, colorPickerViewMargin, 0);
        colorPickerView.setLayoutParams(colorPickerParams);

        // Index 1 places the picker right after the first child of the inflated container.
        linearLayoutContainer.addView(colorPickerView, 1);
    }

    private void initCustomStampText(int textColor, int hintColor) {
        customStampText = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        customStampText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});
        // Every editor action is consumed: the keyboard is hidden and focus dropped, and returning
        // true stops default handling.
        customStampText.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardUtils.hideKeyboard(customStampText);
            customStampText.clearFocus();
            return true;
        });

        // The preview is updated on every emitted text, while the confirm button only toggles
        // after 200 ms without further input, so fast typing does not restart its scale animation
        // each keystroke.
        getTextWatcherObservable(customStampText).observeOn(AndroidSchedulers.mainThread())
            .doOnNext(text -> {
                if (stampPickerItem != null) {
                    String customText = text.trim();
                    upgradeCustomStamp(customText, stampPickerItem.getSubtitle());
                }
            })
            .debounce(VIEW_TRANSITION_DURATION_MS, TimeUnit.MILLISECONDS)
            .subscribe(text -> confirmationFabVisibility(text.trim(), true));
        customStampText.setTextColor(textColor);
        customStampText.setHintTextColor(hintColor);
    }

    /**
     * Uses the styled icon resource, defaulting to the done icon. If that drawable cannot be
     * loaded, the default icon is loaded with the tint applied; otherwise the loaded icon is
     * tinted.
     */
    private Drawable getCustomStampAcceptIcon(TypedArray style, int customStampAcceptIconColor) {
        Drawable customStampAcceptIcon = ViewUtils.getDrawable(getContext(), style.getResourceId(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done));
        if (customStampAcceptIcon == null) {
            customStampAcceptIcon = ViewUtils
                .getDrawable(getContext(), R.drawable.pspdf__ic_done, customStampAcceptIconColor);
        } else {
            customStampAcceptIcon = ViewUtils.tintDrawable(customStampAcceptIcon, customStampAcceptIconColor);
        }
        return customStampAcceptIcon;
    }

    /**
     * Emits the full text after each change; there is no completion, so the stream lasts as long
     * as the watcher stays attached.
     */
    private Observable<String> getTextWatcherObservable(@NonNull final EditText editText) {
        return Observable.create(emitter -> editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                emitter.onNext(s.toString());
            }
        }));
    }

    /**
     * Fullscreen gets a plain rectangle. Otherwise the eight radii follow the usual x/y pairs from
     * top-left clockwise, so the first four zeros keep the top corners square and only the bottom
     * two corners are rounded by cornerRadius.
     */
    public void roundCornersIfNecessary(boolean isFullscreen, int cornerRadius) {
        if (isFullscreen) {
            this.setBackgroundColor(backgroundColor);
        } else {
            ViewUtils.setRoundedCornersBackground(this, backgroundColor,
                new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
    }

    public void showKeyboard() {
        customStampText.requestFocus();
        KeyboardUtils.showKeyboard(customStampText);
    }

    /**
     * Shows or hides the confirmation button based on whether there is user defined text.
     */
    private void confirmationFabVisibility(@Nullable final String stampText, final boolean animate) {
        if (TextUtils.isEmpty(stampText)) {
            hideConfirmationFAB(animate);
        } else {
            showConfirmationFAB(animate);
        }
    }

    @SuppressLint("RestrictedApi")
    private void showConfirmationFAB(final boolean animate) {
        // Returning early when already visible keeps repeated non-empty text from replaying the
        // scale-up animation.
        if (floatingActionButton.getVisibility() == VISIBLE) {
            return;
        }
        if (animate) {
            scaleUpView(floatingActionButton).subscribe();
        } else {
            // Clearing any running scale animation first keeps it from fighting the immediate
            // visibility change.
            floatingActionButton.clearAnimation();
            floatingActionButton.setVisibility(VISIBLE);
        }
    }

    @SuppressLint("RestrictedApi")
    private void hideConfirmationFAB(final boolean animate) {
        if (floatingActionButton.getVisibility() == GONE) {
            return;
        }
        if (animate) {
            scaleDownView(floatingActionButton).subscribe();
        } else {
            floatingActionButton.clearAnimation();
            floatingActionButton.setVisibility(GONE);
        }
    }

    private Completable scaleDownView(@NonNull View view) {
        // Subscribed on the main thread because the animation acts on a view.
        return Completable.create(new ScaleViewOnSubscribe(view, ScaleViewOnSubscribe.ScaleType.SCALE_DOWN, VIEW_TRANSITION_DURATION_MS / 2))
            .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Completable scaleUpView(@NonNull View view) {
        return Completable.create(new ScaleViewOnSubscribe(view, ScaleViewOnSubscribe.ScaleType.SCALE_UP, VIEW_TRANSITION_DURATION_MS / 2))
            .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Upgrade stamp based on the DateSwitch and TimeSwitch
     */
    private void upgradeCustomStampDateTime() {
        // Uses the current title with a fresh subtitle from the switches. The drawable built
        // inside upgradeCustomStamp is then replaced by one made from the new item's own title and
        // subtitle.
        if (stampPickerItem != null) {
            String date = getDate();
            upgradeCustomStamp(stampPickerItem.getTitle(), date);
            final StampDrawable stampDrawable = createStampDrawable(stampPickerItem.getTitle(), stampPickerItem.getSubtitle());
            stampImageView.setImageDrawable(stampDrawable);
        }
    }

    /**
     * Set the title color for compact view switch
     */
    private void resetPrimaryTextColor(Switch view, int primaryColor) {
        // Uses the same color for the enabled state and for every other state (the empty state set
        // matches anything), so the switch label does not change color when disabled.
        final ColorStateList textColorStateList = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_enabled}, EMPTY_STATE_SET},
            new int[]{primaryColor, primaryColor});
        view.setTextColor(textColorStateList);
    }

    /**
     * Generate new custom stamp
     * All stamp changes are made based on this new model
     */
    private void upgradeCustomStamp(@Nullable String customText, @Nullable String subtitle) {
        // Order matters: the new item is built first, then the preview is redrawn through the
        // existing annotation. If annotation is still null, replaceTextCustomStamp yields null and
        // stampPickerItem is cleared.
        stampPickerItem = replaceTextCustomStamp(customText, subtitle);
        StampDrawable newStampAnnotation = createStampDrawable(customText, subtitle);
        stampImageView.setImageDrawable(newStampAnnotation);
    }

    /**
     * This method replaces the Text and Color starting from the custom stampPickerItem
     */
    private StampPickerItem replaceTextCustomStamp(@Nullable String customText, @Nullable String subtitle) {
        // Both the current item (for its default size) and the annotation (for its color) are
        // needed to build the replacement.
        if (stampPickerItem == null || annotation == null) {
            return null;
        }
        // A new CUSTOM item is built on each call rather than changing the old one, carrying over
        // the old default PDF size and taking its text color from the annotation.
        return StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM)
            .withTitle(customText)
            .withSubtitle(subtitle)
            .withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight())
            .withTextColor(annotation.getColor())
            .build();
    }

    private StampDrawable createStampDrawable(@Nullable String title, @Nullable String subtitle) {
        return createStampDrawable(title, subtitle, false);
    }

    /**
     * This method uses the internal `annotation` and updates the Title and Subtitle to be displayed in the Preview Image View
     */
    private StampDrawable createStampDrawable(@Nullable String title, @Nullable String subtitle, boolean forceRecreation) {
        // Without a model there is nothing to base an annotation on, so the preview gets a null
        // drawable.
        if (stampPickerItem == null) {
            return null;
        }
        // The annotation is created on page 0 on first use or when forced, and reused otherwise so
        // its chosen color persists across text and subtitle edits.
        if (annotation == null || forceRecreation) {
            annotation = stampPickerItem.createStampAnnotation(0);
        }

        annotation.setTitle(title);
        annotation.setSubtitle(subtitle);


        StampDrawable stampDrawable = new StampDrawable(getContext(), annotation);
        RectF boundingBox = annotation.getBoundingBox();
        // Sorting makes left/top the smaller coordinates so width and height are not negative.
        boundingBox.sort();
        // PDF units are treated as dp for the preview size, e.g. a 200 by 70 box at density 2
        // gives a 400 by 140 px drawable.
        int width = (int) ViewUtils.dpToPx(getContext(), boundingBox.width());
        int height = (int) ViewUtils.dpToPx(getContext(), boundingBox.height());
        stampDrawable.setIntrinsicSize(width, height);
        return stampDrawable;
    }

    /**
     * Update the EditText with the title of the current stamp.
     */
    private void upgradeEditText() {
        // Titles are trimmed before being shown, so surrounding spaces from the model do not
        // appear in the field.
        if (stampPickerItem != null && stampPickerItem.getTitle() != null) {
            customStampText.setText(stampPickerItem.getTitle().trim());
        }
    }

    /**
     * Returns the current CustomStamp.
     */
    public StampPickerItem getCustomStamp() {
        return stampPickerItem;
    }

    /**
     * Sets the current CustomStamp.
     */
    public void setCustomStamp(@NonNull final StampPickerItem customStamp) {
        // Replaces the model, selects its color, and force-recreates the annotation so the preview
        // starts from the new item. It then refreshes the date/time subtitle and copies the title
        // into the text field, which the text watcher picks up.
        this.stampPickerItem = customStamp;

        if (customStamp.getTextColor() != null) {
            colorPickerView.setSelectedColor(customStamp.getTextColor());
        }

        final StampDrawable stampDrawable = createStampDrawable(customStamp.getTitle(), customStamp.getSubtitle(), true);
        stampImageView.setImageDrawable(stampDrawable);

        upgradeCustomStampDateTime();
        upgradeEditText();

        // setChecked notifies the listener only on an actual change, so a switch that was off
        // triggers another subtitle refresh here, while one already on does not.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);

        // Set without animation so the button matches the loaded title at once.
        confirmationFabVisibility(customStampText.getText().toString().trim(), false);
    }

    @Nullable
    private String getDate() {
        // Neither switch on gives null, so the stamp has no subtitle. Date only gives a localized
        // date, time only a localized time, and both on give the combined date and time.
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return null;
        } else {
            if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
                return LocalizationUtils.getLocalizedDate(getContext());
            } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
                return LocalizationUtils.getLocalizedTime(getContext());
            } else {
                return LocalizationUtils.getLocalizedDateTime(getContext());
            }
        }
    }

    public boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public void setDateSwitchState(boolean dateSwitchState) {
        // Changing the state fires the switch listener and rebuilds the subtitle.
        dateSwitch.setChecked(dateSwitchState);
    }

    public boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    public void setTimeSwitchState(boolean timeSwitchState) {
        // Changing the state fires the switch listener and rebuilds the subtitle.
        timeSwitch.setChecked(timeSwitchState);
    }
}
