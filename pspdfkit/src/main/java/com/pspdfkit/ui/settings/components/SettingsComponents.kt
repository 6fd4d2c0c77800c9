/*
 * Compose building blocks for the settings dialog: a top bar that wraps the Android
 * DialogTitleView, ImageView wrappers, themed icon buttons, switch rows, a divider, and preset
 * tiles that stack a static drawable under a WebView animation. SettingsPresetSection lays out two
 * SettingsPresetItem tiles. Each tile reads the theme and options from SettingsState and checks
 * them with Preset.matches. That result drives the tile's animated text colour, border colour and
 * border width, its radio button, and whether its WebView runs JavaScript and becomes visible.
 * Every colour comes from SettingsThemeConfiguration, and tiles render nothing while the theme is
 * null.
 */
package com.pspdfkit.ui.settings.components

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.Preset
import com.pspdfkit.ui.settings.SettingsDialog
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsThemeConfiguration

@Composable
internal fun SettingsTopbar(
    modifier: Modifier = Modifier,
    dialogStyle: ModalDialogStyle,
    onSettingsClose: () -> Unit,
) {
    // Height in pixels of the status-bar spacer box, reported by onSizeChanged. Writing it
    // triggers recomposition, which reruns the AndroidView update block and passes the new value
    // to setTopInset.
    var topPadding by remember { mutableIntStateOf(0) }
    Box {
        AndroidView(
            factory = { DialogTitleView(it, dialogStyle as DialogTitleView.DialogTitleViewStyle) },
            modifier = modifier,
            update = {
                it.id = R.id.pspdf__electronic_signatures_layout_title_view
                it.setTitle(R.string.pspdf__activity_menu_settings)
                it.setBackButtonOnClickListener { onSettingsClose() }
                it.setBackButtonVisible(true, false)
                if (SettingsDialog.isFullscreen(it.resources)) {
                    // The inset is applied only in fullscreen mode. On the first composition
                    // topPadding is still 0. Once the spacer has been measured, the state change
                    // reruns update with the real height.
                    it.setTopInset(topPadding)
                }
            },
        )
        // A transparent box layered over the title view inside the outer Box. Its only child is a
        // Spacer padded by the status bar insets, so its measured height equals the status bar
        // height, and that height is fed into topPadding.
        Box(
            modifier = Modifier.background(Color.Transparent).onSizeChanged {
                topPadding = it.height
            },
        ) {
            Spacer(modifier = Modifier.statusBarsPadding())
        }
    }
}

/**
 * The factory sets the image once, when the view is created. The update block sets it again on
 * each recomposition, so a new resource id changes the existing view instead of creating a new
 * one.
 */
@Composable
internal fun ImageView(
    modifier: Modifier = Modifier,
    @DrawableRes resource: Int,
) {
    AndroidView(
        factory = { ImageView(it).apply { setImageResource(resource) } },
        modifier = modifier,
        update = {
            it.setImageResource(resource)
        },
    )
}

/**
 * Same pattern as the resource overload: a new Drawable passed on recomposition is applied to the
 * existing ImageView by the update block.
 */
@Composable
internal fun ImageView(
    modifier: Modifier = Modifier,
    drawable: Drawable,
) {
    AndroidView(
        factory = { ImageView(it).apply { setImageDrawable(drawable) } },
        modifier = modifier,
        update = {
            it.setImageDrawable(drawable)
        },
    )
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun SettingsPresetWebView(
    preset: Preset,
    animationActive: Boolean,
    theme: SettingsThemeConfiguration,
) {
    // Only VERTICAL selects the vertical URL; every other preset uses the horizontal one.
    val url = if (preset == Preset.VERTICAL) theme.animationUrlVertical else theme.animationUrlHorizontal
    AndroidView(
        factory = {
            WebView(it).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                settings.apply {
                    // JavaScript is on only for the active preset's animation. The update block
                    // applies the flag again on each recomposition, so it follows selection
                    // changes.
                    javaScriptEnabled = animationActive
                    // File and content access stay disabled. Bundled files are served through the
                    // WebViewAssetLoader that update installs.
                    allowFileAccessFromFileURLs = false
                    allowUniversalAccessFromFileURLs = false
                    allowFileAccess = false
                    allowContentAccess = false
                }
                // This first load runs before any custom client is set. AndroidView runs update
                // after the factory, and update loads the same URL again with the asset-serving
                // client installed.
                loadUrl(url)
            }
        },
        update = {
            val assetLoader = WebViewAssetLoader.Builder().addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(it.context)).build()
            it.settings.javaScriptEnabled = animationActive
            it.visibility = View.INVISIBLE
            // Serves bundled assets and shows the view once the animation page has loaded.
            it.webViewClient =
                object : WebViewClient() {
                    // Requests matching the loader's "/assets/" path handler are answered from the
                    // app's assets. For any other request the loader returns null, and the WebView
                    // fetches the resource itself.
                    override fun shouldInterceptRequest(
                        view: WebView,
                        request: WebResourceRequest,
                    ): WebResourceResponse? = assetLoader.shouldInterceptRequest(request.url)

                    override fun onPageFinished(
                        view: WebView?,
                        url: String?,
                    ) {
                        super.onPageFinished(view, url)
                        // An inactive preset's WebView stays invisible after loading, so the
                        // static drawable underneath remains the visible content of the tile.
                        if (animationActive) {
                            // Uses the WebView captured from update, not the nullable view
                            // parameter of the callback.
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            it.loadUrl(url)
        },
    )
}

@Composable
internal fun SettingsIconButton(
    icon: Int,
    selected: Boolean,
    theme: SettingsThemeConfiguration,
    enabled: Boolean = true,
    click: () -> Unit,
) {
    // All three colours are resolved from the theme's colorStateList: default, enabled plus
    // activated, and not enabled (a negated attribute). If the list is null, all three fall back
    // to white.
    val defaultColor = theme.colorStateList?.defaultColor ?: android.graphics.Color.WHITE
    val selectedColor = theme.colorStateList?.getColorForState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_activated), android.graphics.Color.WHITE) ?: defaultColor
    val disabledColor = theme.colorStateList?.getColorForState(intArrayOf(-android.R.attr.state_enabled), android.graphics.Color.WHITE) ?: defaultColor
    // Selected buttons get a 14dp rounded background in theme.selectedColor. The 8dp end padding
    // separates buttons placed next to each other in a row.
    val iconButtonModifier =
        Modifier
            .padding(end = 8.dp)
            .background(if (selected) Color(theme.selectedColor) else Color.Transparent, shape = RoundedCornerShape(14.dp))
    val iconModifier = Modifier.padding(12.dp)
    IconButton(
        onClick = click,
        modifier = iconButtonModifier.size(48.dp),
        enabled = enabled,
    ) {
        // With ignoreTint the theme colours are skipped, and the icon keeps Icon's default tint.
        if (theme.ignoreTint) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = iconModifier,
            )
        } else {
            // Disabled takes precedence over selected. For example, a selected but disabled button
            // is tinted disabledColor.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = iconModifier,
                tint =
                    if (enabled) {
                        if (selected) Color(selectedColor) else Color(defaultColor)
                    } else {
                        Color(disabledColor)
                    },
            )
        }
    }
}

@Composable
internal fun SettingsPresetSection(
    settingsState: SettingsState,
    click: (Preset) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed order: VERTICAL, then HORIZONTAL. The spacer is added only after index 0, giving a
        // single 32dp gap between the two tiles and no trailing space.
        listOf(Preset.VERTICAL, Preset.HORIZONTAL).forEachIndexed { index, preset ->
            SettingsPresetItem(preset, settingsState) { click(it) }
            if (index == 0) {
                Spacer(modifier = Modifier.width(32.dp))
            }
        }
    }
}

@Composable
internal fun SettingsFieldWithSwitch(
    state: Boolean,
    @StringRes textId: Int,
    theme: SettingsThemeConfiguration,
    horizontalPadding: Dp,
    onClick: (Boolean) -> Unit,
) {
    // Medium-weight device sans-serif font for the label, rebuilt on each composition.
    val titleFontFamily = FontFamily(Font(DeviceFontFamilyName("sans-serif-medium"), weight = FontWeight.Medium))
    Row(
        modifier = Modifier.padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        val context = LocalContext.current
        // Weight 1f gives the label all remaining width, which pushes the switch to the end of the
        // row. The `!!` throws if the localized string lookup returns null.
        Text(
            modifier = Modifier.weight(1f, fill = true).padding(horizontal = horizontalPadding),
            text = LocalizationUtils.getString(context, textId)!!,
            color = Color(theme.titleTextColor),
            fontSize = 16.sp,
            fontFamily = titleFontFamily,
        )
        // The switch holds no state of its own. It reports the requested value to onClick, and the
        // caller must pass the updated state back in for the toggle to show.
        Switch(
            checked = state,
            onCheckedChange = { onClick(it) },
            modifier = Modifier.height(28.dp),
            colors =
                SwitchDefaults.colors(
                    checkedThumbColor = Color(theme.selectedColor),
                ),
        )
    }
}

@Composable
internal fun SettingsPresetItem(
    preset: Preset,
    settingsState: SettingsState,
    onClick: (Preset) -> Unit,
) {
    val context = LocalContext.current
    // With no theme, the tile returns early and draws nothing.
    val theme = settingsState.theme ?: return
    val options = settingsState.options
    val drawable = if (preset == Preset.HORIZONTAL) theme.horizontalDrawable else theme.verticalDrawable
    val text = if (preset == Preset.HORIZONTAL) R.string.pspdf__settings_menu_horizontal else R.string.pspdf__settings_menu_vertical
    Column(
        modifier = Modifier.clickable { onClick(preset) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each animated value retargets over 700 ms whenever preset.matches(options) changes. For
        // example, selecting a tile fades its label from unselectedTextColor to selectedColor.
        val color by animateColorAsState(
            targetValue = if (preset.matches(options)) Color(theme.selectedColor) else Color(theme.unselectedTextColor),
            animationSpec = tween(700),
            label = "",
        )
        val borderColor by animateColorAsState(
            targetValue = if (preset.matches(options)) Color(theme.selectedColor) else Color(theme.unselectedColor),
            animationSpec = tween(700),
            label = "",
        )
        // The border widths in the theme are in pixels. The animated value is converted to dp with
        // pxToDp and the current density when the border is drawn.
        val borderWidth by animateFloatAsState(
            targetValue = if (preset.matches(options)) theme.selectedBorderWidth else theme.unselectedBorderWidth,
            animationSpec = tween(700),
            label = "",
        )
        val density = LocalDensity.current
        // A 64dp tile clipped to 12dp corners. Its children stack in order, so the WebView sits
        // above the drawable and hides it only once it becomes visible.
        Box(
            modifier =
                Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(pxToDp(borderWidth, density), borderColor, RoundedCornerShape(12.dp)),
        ) {
            drawable?.let { ImageView(drawable = it) }
            SettingsPresetWebView(preset, preset.matches(options), theme)
        }
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = LocalizationUtils.getString(context, text)!!,
            color = color,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // Tapping the radio button and tapping the whole column both call onClick with this
        // preset, so either one selects it.
        RadioButton(
            selected = preset.matches(options),
            onClick = { onClick(preset) },
            modifier = Modifier.size(32.dp),
            colors =
                RadioButtonDefaults.colors(
                    selectedColor = Color(theme.selectedColor),
                    unselectedColor = Color(theme.unselectedTextColor),
                ),
        )
    }
}

@Composable
internal fun SettingsThemeConfiguration.SettingsDivider() {
    // A full-width divider 1dp tall, whose background is the receiver theme's dividerColor.
    Divider(Modifier.background(Color(dividerColor)).fillMaxWidth().height(1.dp))
}
