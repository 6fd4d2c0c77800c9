/*
 * Draws a PDF viewer's top bar in Compose from a DocumentState and its menu configuration. The
 * title is the document file's name, shown through a caller slot or a resource-gated Text. Menu
 * ids marked SHOW_AS_ACTION_ALWAYS become icon buttons, and all other ids go into an overflow
 * dropdown. Clicks on either are passed by id to the fragment's onOptionsItemSelectedById. When
 * the document finishes loading, the configuration is refreshed; the new configurationState value
 * recomposes the bar, and the action list is rebuilt.
 */
package com.pspdfkit.jetpack.compose.components

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.MenuItem
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toFile
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.ActivityTheme
import com.pspdfkit.internal.configuration.theming.MainToolbarStyle
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.PdfActivityMenu
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
public fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState : DocumentState,
    title: (@Composable (String) -> Unit)? = null,
    navigationIcon: @Composable (color: Color) -> Unit = {},
    actions: @Composable (RowScope.(color: Color) -> Unit) = {}
) {
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()
    var expanded by remember { mutableStateOf(false) }
    // collectAsState recomposes on each new configuration, which also resets the remembered action
    // icons keyed on it.
    val configuration by documentState.configurationState.collectAsState()
    val mainToolbarStyle = ActivityTheme(context).mainToolbarStyle
    val titleName = try{
        documentState.documentUri.toFile().nameWithoutExtension
    }catch (error: Exception) {
        PdfLog.e("PSPDFKit.Document", error.localizedMessage)
        ""
    }
    // The Unit key registers the load callback once for as long as MainToolbar stays in
    // composition. The cast requires the fragment to be a ComposePdfFragment.
    LaunchedEffect(Unit) {
        (documentState.fragment as ComposePdfFragment).setOnDocumentLoadedCallback(onDocumentLoaded = {
            documentLoadedCallback(coroutine,documentState)
        })
    }
    // The various menu items that are currently shown.
    var actionIcons by remember (configuration) { mutableStateOf(getActionMenu(configuration as PdfActivityMenu.Configuration)) }
    // The nested boxes pin the dropdown's anchor to the top end, so the overflow menu opens near
    // the overflow button at the right of the bar.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopEnd
    ){
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize(Alignment.TopEnd),
            contentAlignment = Alignment.TopStart
        ) {
            // Dismissal and item selection both set expanded to false before the id is dispatched,
            // so the menu closes either way.
            DropDownBox(
                expanded,
                { expanded = false },
                mainToolbarStyle,
                configuration,
                onClick = { id:Int -> expanded = false
                    documentState.fragment.implementation.onOptionsItemSelectedById(id)
                }
            )
        }
    }

    // The actions run in this order: configured always-shown items, then the caller's actions with
    // the configuration's icon tint, then the overflow button, which opens the dropdown.
    TopAppBar(
        title = {
            if (title != null) {
                // A custom title slot is always called and may receive an empty name.
                title(titleName)
            } else {
                // Without a custom slot, the title is shown only when this boolean resource is
                // true; otherwise the title area stays empty.
                val displayInActionBar = context.resources.getBoolean(R.bool.pspdf__display_document_title_in_actionbar)
                if (displayInActionBar) {
                    Text(
                        text = titleName,
                        color = Color(mainToolbarStyle.textColor)
                    )
                }
            }
        },
        navigationIcon = {
            navigationIcon(Color(configuration.menuItemIconTint))
        },
        actions = {
            actionIcons.forEach { item ->
                IconButton(onClick = { actionItemClick(item,documentState,configuration) }) { actionItemIcon(item,configuration) }
            }
            actions(Color(configuration.menuItemIconTint))
            IconButton(onClick = { expanded = true }) { overflowIcon(mainToolbarStyle) }
        },
        backgroundColor = Color(mainToolbarStyle.backgroundColor)
    )
}

/**
 * Lists every overflow id in a DropdownMenu. The menu background and item text are resolved
 * through the toolbar style's popup theme rather than the activity theme.
 */
@Composable
private fun DropDownBox(expanded : Boolean, onDismissRequest : () -> Unit,mainToolbarStyle: MainToolbarStyle, configuration: PdfActivityMenuConfiguration, onClick: (Int) -> Unit){
    val context = LocalContext.current
    // Wrapping the context applies popupTheme, so colorBackground resolves as the popup sees it.
    val cx = ContextThemeWrapper(context, mainToolbarStyle.popupTheme)
    val colorBackground = ThemeUtils.getThemeColor(cx, android.R.attr.colorBackground, R.color.pspdf__color_white)
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(Color(colorBackground)),
    ) {
        // This is the complement of getActionMenu, so each default id appears in exactly one
        // place. With A as always, B as if-room and C as never, the bar shows A and this menu
        // lists B and C.
        getHiddenMenu(configuration as PdfActivityMenu.Configuration).forEach { item ->
            DropdownMenuItem(
                onClick = { dropDownItemClick(configuration, item, onClick) }
            ) {
                dropDownItemContent(configuration,item,mainToolbarStyle)
            }
        }
    }
}

/**
 * Only SHOW_AS_ACTION_ALWAYS counts; if-room items never reach the bar, however much space is
 * left.
 */
private fun getActionMenu(configuration: PdfActivityMenu.Configuration) =
    configuration.defaultMenuItemIds.filter { id ->
        configuration.getShowAsAction(id) == MenuItem.SHOW_AS_ACTION_ALWAYS
    }

private fun getHiddenMenu(configuration: PdfActivityMenu.Configuration) =
    configuration.defaultMenuItemIds.filter { id ->
        configuration.getShowAsAction(id) != MenuItem.SHOW_AS_ACTION_ALWAYS
    }

/**
 * Hands the loaded document to a new menu configuration, so the toolbar shows the items that need
 * a document as enabled.
 */
private fun documentLoadedCallback(coroutine: CoroutineScope, documentState: DocumentState) {
    // The scope comes from rememberCoroutineScope, so the update is cancelled if MainToolbar
    // leaves composition.
    coroutine.launch { documentState.updateConfiguration() }
}

/** A disabled item does nothing; an enabled one runs the viewer's action for it. */
private fun actionItemClick(item: Int, documentState: DocumentState, configuration: PdfActivityMenuConfiguration) {
    // Toolbar clicks leave no other state to reset, unlike dropdown clicks.
    if (configuration.isMenuItemEnabled(item)) {
        documentState.fragment.implementation.onOptionsItemSelectedById(item)
    }
}

/** The item's icon in the toolbar tint; an item without an icon shows its title. */
@Composable
private fun actionItemIcon(item: Int, configuration: PdfActivityMenuConfiguration) {
    // The drawable is converted to a bitmap once per item and configuration pair, not on every
    // recomposition.
    val icon = remember(item, configuration) { configuration.getMenuItemIcon(item)?.toBitmap()?.asImageBitmap() }
    val title = configuration.getMenuItemTitle(item)
    if (icon != null) {
        Icon(bitmap = icon, contentDescription = title, tint = Color(configuration.menuItemIconTint))
    } else {
        Text(text = title.orEmpty(), color = Color(configuration.menuItemIconTint))
    }
}

@Composable
private fun overflowIcon(mainToolbarStyle: MainToolbarStyle) {
    // This uses AppCompat's own overflow drawable and description. Its tint is the toolbar text
    // color, not the configuration's icon tint used by the action items.
    Icon(
        painter = painterResource(androidx.appcompat.R.drawable.abc_ic_menu_overflow_material),
        contentDescription = stringResource(androidx.appcompat.R.string.abc_action_menu_overflow_description),
        tint = Color(mainToolbarStyle.textColor)
    )
}

/** Like a toolbar icon, a disabled overflow item does nothing and leaves the menu open. */
private fun dropDownItemClick(configuration: PdfActivityMenuConfiguration, item: Int, onClick: (Int) -> Unit) {
    if (configuration.isMenuItemEnabled(item)) onClick(item)
}

/**
 * The item's title in the text color of the toolbar's popup theme, dimmed while the item is
 * disabled.
 */
@Composable
private fun dropDownItemContent(configuration: PdfActivityMenuConfiguration, item: Int, mainToolbarStyle: MainToolbarStyle) {
    val context = LocalContext.current
    // Resolved through the same popupTheme wrapper as the menu background, so text and background
    // come from one theme.
    val textColor = ThemeUtils.getThemeColor(
        ContextThemeWrapper(context, mainToolbarStyle.popupTheme),
        android.R.attr.textColorPrimary,
        R.color.pspdf__color_black
    )
    // A disabled item keeps its color at 0.38 alpha; opaque black becomes 38% visible black.
    Text(
        text = configuration.getMenuItemTitle(item).orEmpty(),
        color = Color(textColor).copy(alpha = if (configuration.isMenuItemEnabled(item)) 1f else 0.38f)
    )
}
