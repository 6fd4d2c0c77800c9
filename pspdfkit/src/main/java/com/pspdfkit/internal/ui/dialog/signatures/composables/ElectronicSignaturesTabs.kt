/*
 * Shows one tab per signature creation mode and reports the chosen mode to the caller through
 * onTabSelected. The selected index lives in saveable state, so a click updates both the TabRow
 * highlight and the caller, and the choice survives configuration changes. The tab row and the
 * optional back icon appear only when more than one mode is given. The launched effect at the end
 * still reports the mode at the saved index once on entry, so a single mode is also applied.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource

import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * Expects a non-empty list of modes, because the effect at the end reads the element at the saved
 * index without a check.
 */
@Composable
internal fun ElectronicSignaturesTabs(
    signatureCreationModes: List<SignatureCreationMode>,
    backgroundColor: Color,
    contentColor: Color,
    rippleColor: Color,
    onTabSelected: (SignatureCreationMode) -> Unit,
    modifier: Modifier = Modifier,
    shouldShowLandscapeBackButton: Boolean = false,
    iconTint: Color,
    iconModifier: Modifier,
    onBackClick: () -> Unit,
) {
    // Index of the selected tab, kept across configuration changes.
    val selectedTabIndex = rememberSaveable { mutableIntStateOf(0) }

    // With one mode there is nothing to choose, so no tab UI is drawn and the effect below alone
    // selects that mode.
    if (signatureCreationModes.size > 1) {
        // Wrapper for the tab row and back icon.
        Row(
            modifier = Modifier
                .background(backgroundColor),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In landscape mode, there is no dedicated app bar. We need to add a back icon manually.
            if (shouldShowLandscapeBackButton) {
                // The icon is clipped to a circle before clickable is applied, so its press
                // feedback takes a round shape.
                Icon(
                    painter = painterResource(R.drawable.pspdf__ic_arrow_back),
                    contentDescription = "",
                    modifier = iconModifier
                        .background(backgroundColor)
                        .clip(CircleShape)
                        .clickable { onBackClick() },
                    tint = iconTint
                )
            }
            // The caller's modifier is applied to the TabRow rather than to the enclosing Row, so
            // it sizes only the tabs beside the icon.
            TabRow(
                selectedTabIndex = selectedTabIndex.intValue,
                modifier = modifier,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
            ) {
                // For each tab, show the text and add a click listener.
                signatureCreationModes.forEachIndexed { index, signatureCreationMode ->
                    val selected = selectedTabIndex.intValue == index
                    // The keys include the index and the mode, so the lambda is rebuilt when the
                    // list changes and a click never reports a stale mode.
                    val onClick = remember(selectedTabIndex, index, onTabSelected, signatureCreationMode) {
                        {
                            // For example, clicking the second tab stores 1, which moves the
                            // indicator on recomposition, and then passes
                            // signatureCreationModes[1] to the caller.
                            selectedTabIndex.intValue = index
                            onTabSelected(signatureCreationMode)
                        }
                    }
                    // Each tab has its own interaction source, shared by Tab and by the indication
                    // modifier, so presses on the tab drive the ripple in rippleColor.
                    val interactionSource = remember { MutableInteractionSource() }
                    Tab(
                        selected = selected,
                        onClick = onClick,
                        interactionSource = interactionSource,
                        modifier = Modifier
                            .clip(CircleShape)
                            .indication(
                                interactionSource = interactionSource,
                                indication = ripple(bounded = true, color = rippleColor)
                            )
                            .testTag("PSPDFKIT_ELECTRONIC_TAB_${signatureCreationMode.name}"),
                    ) {
                        ElectronicSignaturesTabLabel(signatureCreationMode = signatureCreationMode)
                    }
                }
            }
        }
    }

    // Update the creation mode.
    // On configuration changes, composable is restored and [onTabSelected] is invoked correctly.
    // On dialog opening, [selectedTabIndex] is read for the first time and the first tab index is applied.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the composable enters composition. A restored
        // index of 2 reports the third mode, and a fresh index of 0 reports the first.
        onTabSelected(signatureCreationModes[selectedTabIndex.intValue])
    }
}
