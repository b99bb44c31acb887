/*
 * Renders the launcher's text-search screen: a search field, a scrolling list of matching apps and
 * a close button, all aligned to the chosen hand side. The view model's flows are collected as
 * Compose state. Typed text goes back through setSearchText, and the screen redraws whatever
 * textFilteredApps emits. Taps reach the caller as a "package/activity" string and long presses as
 * the app plus touch position. The close button calls toggleTextSearchMode. The two private
 * composables only style their piece from the colors and shadow flag passed down.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.LauncherViewModel
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.components.AppListItemWithIcon
import dev.msbs.cyclauncher.ui.theme.AccentColor
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor

import kotlinx.coroutines.delay

@Composable
fun TextSearchInterface(
    viewModel: LauncherViewModel,
    onAppClick: (String) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit
) {
    // Each collectAsState subscribes to one view-model flow, and any new emission recomposes this
    // screen with the latest value.
    val searchText by viewModel.searchText.collectAsState()
    val textFilteredApps by viewModel.textFilteredApps.collectAsState()
    val handSide by viewModel.handSide.collectAsState()
    val showShadows by viewModel.showShadows.collectAsState()
    val accentColor by viewModel.accentColor.collectAsState()
    val primaryTextColor by viewModel.primaryTextColor.collectAsState()
    
    // remember keeps a single FocusRequester across recompositions. A new one on each pass would
    // be a new LaunchedEffect key, which would restart the delayed focus request.
    val focusRequester = remember { FocusRequester() }
    
    // Auto-focus the search field
    LaunchedEffect(focusRequester) {
        // Short delay before requesting focus
        delay(100)
        // requestFocus can throw if the requester is not yet attached through the focusRequester
        // modifier, so a failure here is swallowed rather than crashing the screen.
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
            // Ignore if focus request fails
        }
    }
    
    // Only LEFT aligns content to the start edge; every other HandSide value aligns it to the end.
    val horizontalAlignment = if (handSide == HandSide.LEFT) Alignment.Start else Alignment.End
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(16.dp),
        horizontalAlignment = horizontalAlignment
    ) {
        // Search text field
        SearchTextField(
            value = searchText,
            onValueChange = { viewModel.setSearchText(it) },
            side = handSide,
            color = accentColor,
            primaryTextColor = primaryTextColor,
            showShadows = showShadows,
            modifier = Modifier.focusRequester(focusRequester)
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Results list
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = horizontalAlignment
        ) {
            // The key joins package and activity so that two launchable activities of one package
            // stay separate items. Keys must be unique within the list, and the same string, such
            // as "com.example/com.example.Main", is what onAppClick receives.
            items(
                items = textFilteredApps,
                key = { "${it.packageName}/${it.activityName}" }
            ) { appInfo ->
                AppListItemWithIcon(
                    appInfo = appInfo,
                    handSide = handSide,
                    modifier = Modifier.padding(vertical = 4.dp),
                    onClick = { onAppClick("${appInfo.packageName}/${appInfo.activityName}") },
                    onLongClick = { position -> onAppLongClick(appInfo, position) },
                    primaryTextColor = primaryTextColor,
                    showShadows = showShadows
                )
            }
        }
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Close button at the bottom
        CloseSearchButton(
            side = handSide,
            color = accentColor,
            primaryTextColor = primaryTextColor,
            showShadows = showShadows,
            onClick = { viewModel.toggleTextSearchMode() }
        )
    }
}

/**
 * Draws a text "✕" in the accent color inside an IconButton for its touch target. It sits on the
 * left or right according to side and runs onClick when pressed.
 */
@Composable
private fun CloseSearchButton(
    side: HandSide,
    color: AccentColor,
    primaryTextColor: PrimaryTextColor,
    showShadows: Boolean,
    onClick: () -> Unit
) {
    // The shadow is derived once from the text color and the showShadows flag, then applied to the
    // glyph style.
    val shadowForStyle = primaryTextColor.getShadow(showShadows)
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 8.dp, bottom = 16.dp),
        horizontalArrangement = if (side == HandSide.LEFT) 
            Arrangement.Start 
        else 
            Arrangement.End
    ) {
        // The bottom padding of the surrounding Row keeps the button clear of the list above and
        // the screen edge below.
        IconButton(onClick = onClick) {
            Text(
                text = "✕",
                color = color.color,
                style = MaterialTheme.typography.headlineMedium.copy(
                    shadow = shadowForStyle
                )
            )
        }
    }
}

/**
 * Single-line field whose typed text, placeholder and cursor follow the theme colors and hand
 * side. The field draws no background of its own.
 */
@Composable
private fun SearchTextField(
    value: String,
    onValueChange: (String) -> Unit,
    side: HandSide,
    color: AccentColor,
    primaryTextColor: PrimaryTextColor,
    showShadows: Boolean,
    modifier: Modifier = Modifier
) {
    // Input text and placeholder share this alignment so the hint and the typed query start from
    // the same edge.
    val alignment = if (side == HandSide.LEFT) TextAlign.Start else TextAlign.End
    val shadowForStyle = primaryTextColor.getShadow(showShadows)

    // copy keeps the theme's bodyLarge settings and overrides only shadow and alignment.
    val textFieldStyle = MaterialTheme.typography.bodyLarge.copy(
        shadow = shadowForStyle,
        textAlign = alignment
    )

    // Transparent containers let whatever is behind the screen show through. Only the focused
    // indicator takes the accent color, so the unfocused underline keeps the library default. The
    // placeholder uses the primary text color at 0.6 alpha to read as a hint.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = textFieldStyle,
        placeholder = {
            Text(
                text = "Search apps...",
                modifier = Modifier.fillMaxWidth(),
                color = primaryTextColor.color.copy(alpha = 0.6f),
                textAlign = alignment,
                style = MaterialTheme.typography.bodyLarge.copy(
                    shadow = shadowForStyle
                )
            )
        },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedTextColor = primaryTextColor.color,
            unfocusedTextColor = primaryTextColor.color,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = color.color,
            focusedIndicatorColor = color.color,
        )
    )
}
