/*
 * Shows a document's info groups as a themed, scrollable list with a floating button at the bottom
 * end that calls the caller's onClick. Nothing is drawn while the state has no theme
 * configuration. A failed save shows a single toast. The preview builds a sample state with one
 * content group and flips the editing-mode flag on each button click.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues

@Composable
internal fun DocumentInfoComposable(modifier: Modifier = Modifier, state: DocumentInfoState, onClick: () -> Unit) {
    val context = LocalContext.current
    val documentInfoValues = DocumentInfoValues(context, LocalDensity.current)
    // Returning here also skips the LaunchedEffect below, so no save-failure toast can appear
    // while the theme configuration is null.
    val themeConfiguration = state.themeConfiguration ?: return

    // The caller's modifier is not used on this Box but on the LazyColumn, so the caller's size
    // limits apply to the list, such as the preview's 300.dp height.
    Box(modifier = Modifier.background(Color(themeConfiguration.backgroundColor))) {
        LazyColumn(
            modifier = modifier,
        ) {
            items(state.list) { documentInfoGroup ->
                DocumentInfoItemContent(documentInfoGroup, state, context, documentInfoValues, themeConfiguration)
            }
        }
        // The button is declared after the list, so it is drawn on top of it.
        DocumentInfoFab(Modifier.align(Alignment.BottomEnd), state = state, onClick = onClick)
    }
    // The effect is keyed on saveFailed, so it runs only when the flag changes and the toast is
    // shown once when a save fails rather than on every recomposition.
    LaunchedEffect(state.saveFailed) {
        if (state.saveFailed) {
            Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show()
        }
    }
}

@Preview
@Composable
internal fun Preview() {
    val context = LocalContext.current

    val contentGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT, context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline, listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.TITLE, context.getString(R.string.pspdf__document_info_title),
                "Quick Guide", true
            ),
            PageBindingDocumentInfoItem(context, PageBinding.LEFT_EDGE),
        )
    )

    // remember keeps this state across recompositions. contentGroup is rebuilt on every pass, but
    // only the first one ends up in the state.
    val states = remember {
        mutableStateOf(
            DocumentInfoState(
                false,
                listOf(contentGroup),
                themeConfiguration = OutlineViewThemeConfiguration(context)
            )
        )
    }

    DocumentInfoComposable(
        modifier = Modifier.fillMaxWidth().height(300.dp),
        states.value,
        onClick = remember(states) { { states.value = states.value.copy(isInEditingMode = !states.value.isInEditingMode) } })
}
