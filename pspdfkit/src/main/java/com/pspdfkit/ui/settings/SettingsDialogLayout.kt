/*
 * Builds and drives the settings dialog's content: a themed vertical layout with a title bar and
 * an inflated settings body whose pickers edit a working SettingsOptions object. Construction adds
 * the title, inflates the body, wires the two presets and each picker, then pushes the current
 * options into the UI once. Every user change writes into options and ends in onOptionsChanged,
 * which re-syncs preset cards, selection indicators and the save button. The save button is
 * enabled only while options differs from originalOptions. Snapping and smart-guide switches write
 * straight to preferences instead of options, and preset previews are local HTML pages shown in
 * WebViews through WebViewAssetLoader.
 */
package com.pspdfkit.ui.settings

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader
import com.google.android.material.card.MaterialCardView
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.ui.LocalizedSwitch
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The superclass receives a ContextThemeWrapper using the style named by the
 * pspdf__settingsDialogStyle theme attribute, falling back to PSPDFKit_SettingsDialog. The view's
 * own context is therefore themed, and the colors, dimensions and styled attributes read below
 * resolve against that style. originalOptions is the baseline for enabling the save button, and
 * currentOptions, when not null, restores edits that are still in progress.
 */
open class SettingsDialogLayout(
    ctx: Context,
    private val originalOptions: SettingsOptions,
    currentOptions: SettingsOptions?,
    private val settingsDialogListener: SettingsDialogListener
) : LinearLayout(
    ContextThemeWrapper(
        ctx,
        ThemeUtils.getThemeResourceId(ctx, R.attr.pspdf__settingsDialogStyle, R.style.PSPDFKit_SettingsDialog)
    )
) {
    /**
     * Default preview URLs, used when the theme does not supply its own. They use the asset
     * loader's host, so their requests are answered from app assets through assetLoader.
     */
    companion object {
        const val VERTICAL_ANIMATION_PATH = "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
        const val HORIZONTAL_ANIMATION_PATH = "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"
    }

    /**
     * Filled by initPresets with one entry per preset. updatePresetUI silently skips any preset
     * that has no entry here.
     */
    private val presets = HashMap<Preset, PresetUI>()

    /**
     * The working copy that every picker mutates. When no current options are given it is a copy
     * of originalOptions, so edits never touch the baseline that updateSaveButtonState compares
     * against.
     */
    var options: SettingsOptions = currentOptions ?: originalOptions.copy()
        private set

    private lateinit var titleView: DialogTitleView

    /**
     * Maps request paths under "/assets/" to the app's asset folder. AnimationWebViewClient routes
     * every preview request through it.
     */
    private val assetLoader: WebViewAssetLoader = WebViewAssetLoader.Builder()
        .addPathHandler(
            "/assets/",
            WebViewAssetLoader.AssetsPathHandler(context)
        )
        .build()

    /**
     * The preset card border widths are lazy, so they are read only when animatePresetSelection
     * first compares or animates a border.
     */
    private val selectedStrokeWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.pspdf__settings_preset_selected_border)
    }

    private val unselectedStrokeWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.pspdf__settings_preset_unselected_border)
    }

    /**
     * These colors are resolved once from the themed context. The accent color marks both the
     * selected card border and the selected label.
     */
    private val selectedColor: Int = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent)
    private val unselectedColor: Int = ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_unselected_border_color)
    private val unselectedTextColor: Int = ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_label_textcolor)

    private val pspdfKitPreferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * Every view property below calls findViewById on each access instead of caching the view.
     * They only resolve after initSettingsContent has inflated the body layout into this view.
     */
    private val presetsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__presets)

    private val verticalPreset: View
        get() = findViewById(R.id.pspdf__preset_vertical)
    private val verticalPresetCard: MaterialCardView
        get() = findViewById(R.id.pspdf__preset_vertical_card)
    private val verticalPresetAnimationView: WebView
        get() = findViewById(R.id.pspdf__animation_view_vertical)
    private val verticalPresetLabel: TextView
        get() = findViewById(R.id.pspdf__preset_vertical_label)
    private val verticalPresetRadio: RadioButton
        get() = findViewById(R.id.pspdf__preset_vertical_radio)

    private val horizontalPreset: View
        get() = findViewById(R.id.pspdf__preset_horizontal)
    private val horizontalPresetCard: MaterialCardView
        get() = findViewById(R.id.pspdf__preset_horizontal_card)
    private val horizontalPresetAnimationView: WebView
        get() = findViewById(R.id.pspdf__animation_view_horizontal)
    private val horizontalPresetLabel: TextView
        get() = findViewById(R.id.pspdf__preset_horizontal_label)
    private val horizontalPresetRadio: RadioButton
        get() = findViewById(R.id.pspdf__preset_horizontal_radio)
    private val pageSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__page_settings_container)
    private val transitionSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__transition_settings)
    private val transitionLabel: TextView
        get() = findViewById(R.id.pspdf__transition_label)
    private val transitionJumpButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__transition_jump_button)
    private val transitionContinuousButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__transition_continuous_button)

    private val layoutSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__layout_settings)
    private val layoutLabel: TextView
        get() = findViewById(R.id.pspdf__layout_label)
    private val layoutSingleButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__layout_single_button)
    private val layoutDoubleButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__layout_double_button)
    private val layoutAutoButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__layout_auto_button)

    private val scrollSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__scroll_settings)
    private val scrollLabel: TextView
        get() = findViewById(R.id.pspdf__scroll_label)
    private val scrollHorizontalButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__scroll_horizontal_button)
    private val scrollVerticalButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__scroll_vertical_button)

    private val miscSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__misc_settings_container)

    private val themeSettingsContainer: ViewGroup
        get() = findViewById(R.id.pspdf__theme_settings)
    private val themeLabel: TextView
        get() = findViewById(R.id.pspdf__theme_label)
    private val themeDefaultButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__theme_default_button)
    private val themeNightButton: SettingsModePickerItem
        get() = findViewById(R.id.pspdf__theme_night_button)

    private val screenAwakeContainer: ViewGroup
        get() = findViewById(R.id.pspdf__screen_awake_container)
    private val screenAwakeSwitch: CompoundButton
        get() = findViewById(R.id.pspdf__screen_awake_switch)

    private val saveButton
        get() = findViewById<Button>(R.id.pspdf__save_settings)

    /**
     * These are the nine mode buttons whose selection indicator updateOptionItemsSelectionState
     * fades in or out. The switches are not included.
     */
    private val optionItems: List<SettingsModePickerItem>
        get() = listOf(
            transitionJumpButton,
            transitionContinuousButton,
            layoutSingleButton,
            layoutDoubleButton,
            layoutAutoButton,
            scrollHorizontalButton,
            scrollVerticalButton,
            themeDefaultButton,
            themeNightButton
        )
    private val snapToPointSwitch: LocalizedSwitch
        get() = findViewById(R.id.pspdf__snap_to_point_switch)
    private val snapToSelfSwitch: LocalizedSwitch
        get() = findViewById(R.id.pspdf__snap_to_self_switch)
    private val showSmartGuidesSwitch: LocalizedSwitch
        get() = findViewById(R.id.pspdf__show_smart_guides_switch)
    private val smartGuidesContainer: LinearLayout
        get() = findViewById(R.id.pspdf__misc_smart_guides_container)

    /**
     * This block comes after every property declaration, so options, presets, colors and
     * assetLoader are already initialised when the views are built.
     */
    init {
        orientation = VERTICAL
        initializeViews(context)
    }

    /**
     * Clears any existing children first, so the title always ends up as the first child followed
     * by the settings body.
     */
    private fun initializeViews(context: Context) {
        removeAllViews()

        // An anonymous subclass is created because DialogTitleView needs a ModalDialogStyle
        // instance built from this context.
        val dialogStyle = object : ModalDialogStyle(context) {}
        // Setup dialog background.
        val backgroundColor: Int = ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
        setBackgroundColor(backgroundColor)

        initTitle(dialogStyle)
        initSettingsContent(context)
    }

    /**
     * The back button only reports a close to the listener. Discarding or keeping the edited
     * options is left to the listener.
     */
    private fun initTitle(dialogStyle: ModalDialogStyle) {
        titleView = DialogTitleView(context, dialogStyle)
        titleView.setId(R.id.pspdf__electronic_signatures_layout_title_view)
        titleView.setTitle(R.string.pspdf__activity_menu_settings)
        titleView.setBackButtonOnClickListener {
            settingsDialogListener.onSettingsClose()
        }
        titleView.setBackButtonVisible(true, false)
        // Inserted at index 0 so the title sits above the inflated body, whatever order the
        // children were added in.
        addView(titleView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    @Deprecated("Deprecated in Java")
    override fun fitSystemWindows(insets: Rect): Boolean {
        // The title bar is padded by the top system inset only in fullscreen mode, so it is not
        // drawn under the status bar. The insets are still passed on to the default handling
        // either way.
        if (SettingsDialog.isFullscreen(resources)) {
            titleView.setTopInset(insets.top)
        }
        return super.fitSystemWindows(insets)
    }

    /**
     * Wiring comes first. The initial state is then applied with checkPresetsAndSaveButton set to
     * false, and a single onOptionsChanged call at the end syncs presets, indicators and the save
     * button once.
     */
    private fun initSettingsOptionsUI(parent: ViewGroup, context: Context) {
        // Each mode button passes true, so a tap updates presets, selection indicators and the
        // save button straight away.
        transitionJumpButton.setOnClickListener {
            setScrollMode(PageScrollMode.PER_PAGE, true)
        }

        transitionContinuousButton.setOnClickListener {
            setScrollMode(PageScrollMode.CONTINUOUS, true)
        }

        layoutSingleButton.setOnClickListener {
            setPageLayoutMode(PageLayoutMode.SINGLE, true)
        }

        layoutDoubleButton.setOnClickListener {
            setPageLayoutMode(PageLayoutMode.DOUBLE, true)
        }

        layoutAutoButton.setOnClickListener {
            setPageLayoutMode(PageLayoutMode.AUTO, true)
        }

        scrollHorizontalButton.setOnClickListener {
            setScrollDirection(PageScrollDirection.HORIZONTAL, true)
        }

        scrollVerticalButton.setOnClickListener {
            setScrollDirection(PageScrollDirection.VERTICAL, true)
        }

        themeDefaultButton.setOnClickListener {
            setThemeMode(ThemeMode.DEFAULT, true)
        }

        themeNightButton.setOnClickListener {
            setThemeMode(ThemeMode.NIGHT, true)
        }

        // isPressed separates user taps from programmatic isChecked changes, such as those in
        // setScreenTimeout, so setting the initial state neither edits options nor refreshes the
        // UI. Checked stores Long.MAX_VALUE, unchecked stores 0, and these are the only two values
        // for which the switch is shown.
        screenAwakeSwitch.setOnCheckedChangeListener { screenAwakeSwitchView, isChecked ->
            if (screenAwakeSwitchView.isPressed) {
                options.screenTimeoutMillis = if (isChecked) Long.MAX_VALUE else 0L
                onOptionsChanged()
            }
        }

        // Snapping state lives in the preferences object, not in options. So these switches do not
        // affect the save button's enabled state and do not wait for save to take effect.
        snapToPointSwitch.isChecked = pspdfKitPreferences.isMeasurementSnappingEnabled()
        snapToSelfSwitch.isChecked = pspdfKitPreferences.isSnapToSelfEnabled()
        showSmartGuidesSwitch.isChecked = pspdfKitPreferences.isSmartGuidesEnabled()

        // Smart guides are shown only while snapping to self is on.
        smartGuidesContainer.visibility = if (pspdfKitPreferences.isSnapToSelfEnabled()) VISIBLE else GONE

        snapToPointSwitch.setOnCheckedChangeListener { snapToPointSwitchView, isChecked ->
            if (snapToPointSwitchView.isPressed) {
                pspdfKitPreferences.setMeasurementSnappingEnabled(isChecked)
                onOptionsChanged()
            }
        }

        // Turning snap-to-self on or off also turns smart guides on or off. The smart-guides
        // switch is updated in code; it is not pressed, so its own listener ignores that change.
        // The container is then shown or hidden to match.
        snapToSelfSwitch.setOnCheckedChangeListener { snapToSelfView, isChecked ->
            if (snapToSelfView.isPressed) {
                pspdfKitPreferences.setSnapToSelfEnabled(isChecked)
                pspdfKitPreferences.setSmartGuidesEnabled(isChecked)
                showSmartGuidesSwitch.isChecked = isChecked
                smartGuidesContainer.visibility = if (pspdfKitPreferences.isSnapToSelfEnabled()) VISIBLE else GONE
                onOptionsChanged()
            }
        }

        showSmartGuidesSwitch.setOnCheckedChangeListener { showSmartGuidesView, isChecked ->
            if (showSmartGuidesView.isPressed) {
                pspdfKitPreferences.setSmartGuidesEnabled(isChecked)
                onOptionsChanged()
            }
        }

        setScrollMode(options.scrollMode, false)
        setPageLayoutMode(options.layoutMode, false)
        setScrollDirection(options.scrollDirection, false)
        setThemeMode(options.themeMode, false)
        setScreenTimeout(options.screenTimeoutMillis, false)
        setItemsVisibility(options)

        onOptionsChanged()
    }

    /**
     * Should be called on initial setup and on option changes,
     * as we need to enforce those options every time
     * we reset scroll mode and/or page layout
     * Returns true in case it encounters an incompatible
     * set of options and enforces a specific layout mode.
     */
    private fun preventUiReflectingIncompatibleModes(): Boolean {
        var incompatibleModeDetected = false
        if (options.scrollMode == PageScrollMode.CONTINUOUS) {
            // force auto mode for continuous scroll;
            incompatibleModeDetected = true
            layoutSingleButton.isActivated = false
            layoutDoubleButton.isActivated = false
            layoutAutoButton.isActivated = true

            // disable unselectable options
            layoutSingleButton.isEnabled = false
            layoutDoubleButton.isEnabled = false
            layoutAutoButton.isEnabled = false
        }

        return incompatibleModeDetected
    }

    /**
     * Sets the new scroll mode and updates the display.
     */
    private fun setScrollMode(transition: PageScrollMode, checkPresetsAndSaveButton: Boolean = false) {
        options.scrollMode = transition
        updateTransitionButtons()

        // prevent modes incompatible with continuous scroll
        if (!preventUiReflectingIncompatibleModes()) {
            // all good for paged scrolling
            updateLayoutModeButtons()
            layoutSingleButton.isEnabled = true
            layoutDoubleButton.isEnabled = true
            layoutAutoButton.isEnabled = true
        }
        if (checkPresetsAndSaveButton) onOptionsChanged()
    }

    private fun updateTransitionButtons() {
        transitionJumpButton.isActivated = options.scrollMode == PageScrollMode.PER_PAGE
        transitionContinuousButton.isActivated = options.scrollMode == PageScrollMode.CONTINUOUS
        // The section label repeats the label text of whichever button is active. The when covers
        // every enum value, so it always yields a button.
        transitionLabel.text = when (options.scrollMode) {
            PageScrollMode.PER_PAGE -> transitionJumpButton
            PageScrollMode.CONTINUOUS -> transitionContinuousButton
        }.labelText
    }

    /**
     * Sets the new page layout mode and updates the display.
     */
    private fun setPageLayoutMode(layoutMode: PageLayoutMode, checkPresetsAndSaveButton: Boolean = false) {
        options.layoutMode = layoutMode
        // updateLayoutModeButtons enables all three buttons, so the check that follows must run
        // after it to disable them again under continuous scrolling.
        updateLayoutModeButtons()

        // prevent modes incompatible with continuous scroll
        preventUiReflectingIncompatibleModes()

        if (checkPresetsAndSaveButton) onOptionsChanged()
    }

    private fun updateLayoutModeButtons() {
        layoutSingleButton.isActivated = options.layoutMode == PageLayoutMode.SINGLE
        layoutDoubleButton.isActivated = options.layoutMode == PageLayoutMode.DOUBLE
        layoutAutoButton.isActivated = options.layoutMode == PageLayoutMode.AUTO
        layoutSingleButton.isEnabled = true
        layoutDoubleButton.isEnabled = true
        layoutAutoButton.isEnabled = true

        layoutLabel.text = when (options.layoutMode) {
            PageLayoutMode.SINGLE -> layoutSingleButton
            PageLayoutMode.DOUBLE -> layoutDoubleButton
            PageLayoutMode.AUTO -> layoutAutoButton
        }.labelText
    }

    /**
     * Sets the new scroll direction and updates the display.
     */
    private fun setScrollDirection(scrollDirection: PageScrollDirection, checkPresetsAndSaveButton: Boolean = false) {
        // The continuous-transition button's icon follows the scroll direction. If the drawable
        // cannot be loaded, the previous icon stays.
        options.scrollDirection = scrollDirection
        val drawable = if (scrollDirection == PageScrollDirection.HORIZONTAL) {
            ContextCompat.getDrawable(context, R.drawable.pspdf__ic_settings_continuous_horizontal)
        } else {
            ContextCompat.getDrawable(context, R.drawable.pspdf__ic_settings_continuous_vertical)
        }
        drawable?.let { transitionContinuousButton.setIcon(it) }

        updateScrollButtons()

        // prevent modes incompatible with continuous scroll
        preventUiReflectingIncompatibleModes()

        if (checkPresetsAndSaveButton) onOptionsChanged()
    }

    private fun updateScrollButtons() {
        scrollHorizontalButton.isActivated = options.scrollDirection == PageScrollDirection.HORIZONTAL
        scrollVerticalButton.isActivated = options.scrollDirection == PageScrollDirection.VERTICAL
        scrollLabel.text = when (options.scrollDirection) {
            PageScrollDirection.HORIZONTAL -> scrollHorizontalButton
            PageScrollDirection.VERTICAL -> scrollVerticalButton
        }.labelText
    }

    /**
     * Sets the new theme mode and updates the display.
     */
    private fun setThemeMode(themeMode: ThemeMode, checkPresetsAndSaveButton: Boolean = false) {
        options.themeMode = themeMode
        updateThemeButtons()

        // Update label
        themeLabel.text = when (options.themeMode) {
            ThemeMode.DEFAULT -> themeDefaultButton
            ThemeMode.NIGHT -> themeNightButton
        }.labelText

        if (checkPresetsAndSaveButton) onOptionsChanged()
    }

    private fun updateThemeButtons() {
        themeDefaultButton.isActivated = options.themeMode == ThemeMode.DEFAULT
        themeNightButton.isActivated = options.themeMode == ThemeMode.NIGHT
    }

    /**
     * Only 0 ("not kept awake") and Long.MAX_VALUE ("always awake") can be shown as a switch. Any
     * other timeout hides the screen-awake row.
     */
    private fun shouldShowScreenTimeoutSwitch(timeoutMillis: Long) = timeoutMillis == 0L || timeoutMillis == Long.MAX_VALUE

    private fun setScreenTimeout(screenTimeoutMillis: Long, checkPresetsAndSaveButton: Boolean = false) {
        options.screenTimeoutMillis = screenTimeoutMillis
        screenAwakeContainer.visibility = if (shouldShowScreenTimeoutSwitch(screenTimeoutMillis)) VISIBLE else GONE
        // For other timeout values the switch is left as it is, because its row is hidden.
        when (screenTimeoutMillis) {
            0L -> screenAwakeSwitch.isChecked = false
            Long.MAX_VALUE -> screenAwakeSwitch.isChecked = true
        }

        if (checkPresetsAndSaveButton) onOptionsChanged()
    }

    /**
     * Removes SCREEN_AWAKE from options.visibleItems itself when the timeout cannot be shown as a
     * switch. The three sections are then resolved one by one against the item-to-container map.
     */
    private fun setItemsVisibility(options: SettingsOptions) {
        val visibleItems = options.visibleItems
        if (!shouldShowScreenTimeoutSwitch(options.screenTimeoutMillis)) {
            visibleItems.remove(SettingsMenuItemType.SCREEN_AWAKE)
        }

        val presets: List<SettingsMenuItemType> = listOf(SettingsMenuItemType.PRESETS)
        val pageSettings: List<SettingsMenuItemType> = listOf(
            SettingsMenuItemType.PAGE_TRANSITION,
            SettingsMenuItemType.PAGE_LAYOUT,
            SettingsMenuItemType.SCROLL_DIRECTION
        )
        val miscSettings: List<SettingsMenuItemType> = listOf(
            SettingsMenuItemType.THEME,
            SettingsMenuItemType.SCREEN_AWAKE
        )

        val settingsMap: HashMap<SettingsMenuItemType, View> = hashMapOf(
            SettingsMenuItemType.PRESETS to presetsContainer,
            SettingsMenuItemType.PAGE_TRANSITION to transitionSettingsContainer,
            SettingsMenuItemType.PAGE_LAYOUT to layoutSettingsContainer,
            SettingsMenuItemType.SCROLL_DIRECTION to scrollSettingsContainer,
            SettingsMenuItemType.THEME to themeSettingsContainer,
            SettingsMenuItemType.SCREEN_AWAKE to screenAwakeContainer
        )

        manageItemVisibility(visibleItems, presets, settingsMap, presetsContainer)
        manageItemVisibility(visibleItems, pageSettings, settingsMap, pageSettingsContainer)
        manageItemVisibility(visibleItems, miscSettings, settingsMap, miscSettingsContainer)
    }

    /**
     * Manages the visibility of items within a container based on the visibility of their types.
     *
     * @param visibleItems The set of visible item types.
     * @param availableItems The list of available item types.
     * @param itemsViewMap A map of item types to their corresponding view objects.
     * @param itemContainer The container that holds the items.
     */
    private fun manageItemVisibility(
        visibleItems: EnumSet<SettingsMenuItemType>,
        availableItems: List<SettingsMenuItemType>,
        itemsViewMap: HashMap<SettingsMenuItemType, View>,
        itemContainer: ViewGroup
    ) {
        // The local visibleItems shadows the parameter and holds, in list order, the entries of
        // availableItems that are in the set. For example, with the set {PAGE_LAYOUT, THEME}, the
        // page section shows only the layout row and hides transition and scroll, and the misc
        // section shows theme and hides screen-awake.
        val (visibleItems, hiddenItems) = availableItems.partition { visibleItems.contains(it) }

        visibleItems.forEach { item -> itemsViewMap[item]?.visibility = View.VISIBLE }
        hiddenItems.forEach { item -> itemsViewMap[item]?.visibility = View.GONE }

        // Hide the container if there are no visible items; otherwise, remove the margin from the last visible item
        if (visibleItems.isEmpty()) {
            itemContainer.visibility = View.GONE
        } else {
            // Remove bottom margin from the last visible item in the container
            val lastVisibleItem = itemsViewMap[visibleItems.last()]
            (lastVisibleItem?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        }
    }

    /**
     * The body is inflated without attaching it and then added with match-parent size below the
     * title. Presets are set up before the options UI, because the final onOptionsChanged there
     * relies on the presets map being filled.
     */
    private fun initSettingsContent(context: Context) {
        val scrollView = LayoutInflater.from(context).inflate(R.layout.pspdf__settings_layout, this, false)
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        initPresets()

        saveButton.setPadding(0, 0, 0, 0)
        // The close callback is sent before the save callback, and both receive or follow the same
        // working options object.
        saveButton.setOnClickListener {
            settingsDialogListener.onSettingsClose()
            settingsDialogListener.onSettingsSave(options)
        }

        initSettingsOptionsUI(scrollView as ViewGroup, context)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initPresets() {
        // The theme can override either preview URL through styled attributes. The TypedArray is
        // recycled only after both presets have read from it.
        val styledAttrs = context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsDialog)
        verticalPreset.apply {
            val verticalAnimationUrl = styledAttrs.getString(
                R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_vertical
            )
                ?: VERTICAL_ANIMATION_PATH
            // JavaScript is enabled, and the page is later made visible, only for a preset that
            // already matches the starting options.
            configureAnimationWebView(verticalPresetAnimationView, Preset.VERTICAL.matches(options))
            verticalPresetAnimationView.loadUrl(verticalAnimationUrl)

            // Tapping anywhere on the preset row applies it, in the same way the radio button
            // does.
            setOnClickListener { activatePreset(Preset.VERTICAL) }

            // The listener reacts only to a user press that checks the radio.
            // animatePresetSelection sets isChecked in code, so without the isPressed check each
            // sync would apply the preset again.
            verticalPresetRadio.setOnCheckedChangeListener { btn, isChecked ->
                if (btn.isPressed && isChecked) {
                    activatePreset(Preset.VERTICAL)
                }
            }

            presets[Preset.VERTICAL] = PresetUI(
                verticalPresetCard,
                verticalPresetRadio,
                verticalPresetAnimationView,
                verticalPresetLabel
            )
        }

        horizontalPreset.apply {
            val horizontalAnimationUrl = styledAttrs
                .getString(
                    R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_horizontal
                ) ?: HORIZONTAL_ANIMATION_PATH
            configureAnimationWebView(horizontalPresetAnimationView, Preset.HORIZONTAL.matches(options))
            horizontalPresetAnimationView.loadUrl(horizontalAnimationUrl)

            setOnClickListener { activatePreset(Preset.HORIZONTAL) }

            horizontalPresetRadio.setOnCheckedChangeListener { btn, isChecked ->
                if (btn.isPressed && isChecked) {
                    activatePreset(Preset.HORIZONTAL)
                }
            }

            presets[Preset.HORIZONTAL] = PresetUI(
                horizontalPresetCard,
                horizontalPresetRadio,
                horizontalPresetAnimationView,
                horizontalPresetLabel
            )
        }

        styledAttrs.recycle()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureAnimationWebView(webView: WebView, showAsActive: Boolean) {
        webView.settings.apply {
            javaScriptEnabled = showAsActive

            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            allowFileAccess = false
            allowContentAccess = false
        }

        webView.webViewClient = AnimationWebViewClient(webView, showAsActive)
    }

    /**
     * Each setter is passed false so the UI is synced once at the end instead of three times.
     * Theme and screen timeout are left unchanged.
     */
    private fun activatePreset(preset: Preset) {
        setScrollMode(preset.scrollMode, false)
        setPageLayoutMode(preset.layoutMode, false)
        setScrollDirection(preset.scrollDirection, false)
        onOptionsChanged()
    }

    private fun onOptionsChanged() {
        updatePresetButtonStates()
        updateOptionItemsSelectionState()
        updateSaveButtonState()
    }

    /**
     * The selection indicator is taken to be the second-to-last child of the button's parent. If
     * that child is not an ImageView, nothing happens. The alpha checks start a fade only when the
     * indicator is not already at its target, fully shown or fully hidden.
     */
    private fun updateOptionItemsSelectionState() {
        optionItems.forEach { settingItem ->
            (settingItem.parent as? ViewGroup)?.let { container ->
                (container.getChildAt(container.childCount - 2) as? ImageView)?.let { selectionView ->
                    if (settingItem.isActivated && selectionView.alpha != 1f) {
                        selectionView.animate()?.alpha(1f)
                    } else if (!settingItem.isActivated && selectionView.alpha != 0f) {
                        selectionView.animate()?.alpha(0f)
                    }
                }
            }
        }
    }

    private fun updateSaveButtonState() {
        // Enabled only while the working options are not equal to the baseline, so undoing every
        // change by hand disables save again.
        saveButton?.isEnabled = options != originalOptions
    }

    /**
     * A preset is shown as active exactly when its three modes equal those in options. For
     * example, CONTINUOUS, AUTO and VERTICAL match VERTICAL, while PER_PAGE, AUTO and VERTICAL
     * match neither preset.
     */
    private fun updatePresetButtonStates() {
        Preset.values().forEach { preset ->
            updatePresetUI(preset, preset.matches(options))
        }
    }

    /**
     * An active preview gets JavaScript and reloads, and it becomes visible in onPageFinished. An
     * inactive preview is made INVISIBLE, so it keeps its space in the card.
     */
    private fun updatePresetUI(preset: Preset, showAsActive: Boolean) {
        presets[preset]?.let { presetUI ->
            animatePresetSelection(presetUI, showAsActive)
            presetUI.animationWebView.let { webView ->
                if (showAsActive) {
                    configureAnimationWebView(webView, true)
                    webView.reload()
                } else {
                    webView.visibility = INVISIBLE
                }
            }
        }
    }

    private fun animatePresetSelection(ui: PresetUI, select: Boolean) {
        // The lists run from the start value to the end value, and deselecting reverses them. For
        // example, with widths of 1 and 3, selecting animates 1 to 3 and deselecting animates 3 to
        // 1.
        val widthRes: MutableList<Int> = mutableListOf(unselectedStrokeWidth, selectedStrokeWidth)
        val colorRes: MutableList<Int> = mutableListOf(unselectedColor, selectedColor)
        val colorResLabel: MutableList<Int> = mutableListOf(unselectedTextColor, selectedColor)

        if (!select) {
            widthRes.reverse()
            colorRes.reverse()
            colorResLabel.reverse()
        }

        // Comparing the current border width with the target makes repeated syncs harmless. A card
        // that is already in the target state starts no animation, and its radio is left
        // untouched.
        if (ui.card.strokeWidth == widthRes.last()) {
            // No animation needed, already done.
            return
        }

        // ArgbEvaluator blends the colors channel by channel, which avoids the unrelated colors
        // that integer interpolation of packed ARGB values would pass through.
        val colorAnimator = ValueAnimator.ofInt(*colorRes.toIntArray()).apply {
            setEvaluator(ArgbEvaluator())
            addUpdateListener {
                val animatedValue = animatedValue as Int
                ui.card.setStrokeColor(animatedValue)
            }
        }
        val labelColorAnimator = ValueAnimator.ofInt(*colorResLabel.toIntArray()).apply {
            setEvaluator(ArgbEvaluator())
            addUpdateListener {
                val animatedValue = animatedValue as Int
                ui.label.setTextColor(animatedValue)
            }
        }
        // Animates the card's strokeWidth property by name, in step with the border and label
        // color animators, over 500 ms.
        val widthAnimator = ObjectAnimator.ofInt(ui.card, "strokeWidth", *widthRes.toIntArray())

        val set = AnimatorSet().setDuration(500)
        set.playTogether(colorAnimator, widthAnimator, labelColorAnimator)
        set.start()

        // The radio is set in code, not by a press, so its listener does not apply the preset
        // again.
        ui.radio.isChecked = select
    }

    /**
     * Both presets use AUTO layout. HORIZONTAL pages one at a time sideways, and VERTICAL scrolls
     * continuously downwards.
     */
    enum class Preset(
        val scrollMode: PageScrollMode,
        val layoutMode: PageLayoutMode,
        val scrollDirection: PageScrollDirection
    ) {
        HORIZONTAL(PageScrollMode.PER_PAGE, PageLayoutMode.AUTO, PageScrollDirection.HORIZONTAL),
        VERTICAL(PageScrollMode.CONTINUOUS, PageLayoutMode.AUTO, PageScrollDirection.VERTICAL);

        fun matches(options: SettingsOptions) = scrollMode == options.scrollMode && layoutMode == options.layoutMode && scrollDirection == options.scrollDirection
    }

    /**
     * Holds the views one preset card needs for its selection animation and preview handling.
     */
    private class PresetUI(
        val card: MaterialCardView,
        val radio: RadioButton,
        val animationWebView: WebView,
        val label: TextView
    )

    /**
     * Shows the preview only after its page has finished loading, and only if the preset was
     * active when this client was created. This keeps inactive previews hidden.
     */
    private inner class AnimationWebViewClient(
        private val webView: WebView,
        animationActive: Boolean
    ) : WebViewClient() {
        private val _showAsActive = AtomicBoolean(animationActive)

        var showAsActive: Boolean
            get() = _showAsActive.get()
            set(value) = _showAsActive.set(value)

        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            if (showAsActive) {
                // Uses the captured webView, not the callback's view argument.
                webView.visibility = VISIBLE
            }
        }

        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            // Every request goes through the asset loader. URLs outside its host and path return
            // null and are left to the WebView's normal loading.
            return assetLoader.shouldInterceptRequest(request.url)
        }
    }
}
