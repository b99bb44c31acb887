/*
 * Draws the settings page as a column of menu buttons whose labels show each setting's current
 * value, read from the view model's flows. Hand side, text colour and shadows each flip between
 * two values on a tap, by calling the matching setter with the opposite of the collected value.
 * The label then updates when the flow emits back. The accent colour instead opens a dialog
 * listing every AccentColor entry. Back animates the horizontal pager to its first page on the
 * passed scope.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.LauncherViewModel
import dev.msbs.cyclauncher.scrollToFirstPage
import dev.msbs.cyclauncher.ui.theme.AccentColor
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hand side, accent colour, text colour and shadows; each tap changes the setting at once.
 */
@Composable
fun SettingsScreen(
    viewModel: LauncherViewModel,
    scope: CoroutineScope,
    horizontalPagerState: PagerState,
) {
    // Each button's label and its toggle target are computed from these same collected values, so
    // both always reflect the latest emission.
    val handSide by viewModel.handSide.collectAsState()
    val accentColor by viewModel.accentColor.collectAsState()
    val primaryTextColor by viewModel.primaryTextColor.collectAsState()
    val showShadows by viewModel.showShadows.collectAsState()
    // Whether the accent dialog is shown. The accent button opens it, and choosing a colour,
    // pressing Cancel or dismissing closes it.
    var isAccentDialogOpen by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "Settings",
            color = primaryTextColor.color,
            style = MaterialTheme.typography.headlineMedium.copy(shadow = primaryTextColor.getShadow(showShadows)),
        )
        // The labels interpolate the enum values, so they show the entry names as written in code,
        // such as LEFT. The toggle sends RIGHT for LEFT and LEFT for anything else.
        MenuButton("Hand side: $handSide", accentColor, primaryTextColor, showShadows) {
            viewModel.setHandSide(if (handSide == HandSide.LEFT) HandSide.RIGHT else HandSide.LEFT)
        }
        MenuButton("Accent colour: $accentColor", accentColor, primaryTextColor, showShadows) {
            isAccentDialogOpen = true
        }
        // Only two text colours exist: WHITE switches to BLACK, and anything else switches to
        // WHITE.
        MenuButton("Text colour: $primaryTextColor", accentColor, primaryTextColor, showShadows) {
            viewModel.setPrimaryTextColor(
                if (primaryTextColor == PrimaryTextColor.WHITE) PrimaryTextColor.BLACK else PrimaryTextColor.WHITE
            )
        }
        MenuButton("Shadows: ${if (showShadows) "on" else "off"}", accentColor, primaryTextColor, showShadows) {
            viewModel.setShowShadows(!showShadows)
        }
        // scrollToFirstPage suspends, so it runs in a coroutine on the caller's scope rather than
        // inside the click callback.
        MenuButton("Back", accentColor, primaryTextColor, showShadows) {
            scope.launch { scrollToFirstPage(horizontalPagerState) }
        }
    }

    // The dialog sits outside the column in the same composable and appears over the page whenever
    // the flag is set.
    if (isAccentDialogOpen) {
        AlertDialog(
            onDismissRequest = { isAccentDialogOpen = false },
            title = { Text(text = "Accent colour", color = accentColor.color) },
            text = {
                Column {
                    // Each option is drawn in its own colour, and one click both saves it and
                    // closes the dialog. The title keeps the colour that is currently saved.
                    AccentColor.entries.forEach { color ->
                        TextButton(onClick = {
                            viewModel.setAccentColor(color)
                            isAccentDialogOpen = false
                        }) {
                            Text(text = color.name, color = color.color)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { isAccentDialogOpen = false },
                    content = ComposableSingletonsSettingsScreen.cancelButtonContent,
                )
            },
        )
    }
}
