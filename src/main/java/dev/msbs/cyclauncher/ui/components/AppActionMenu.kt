/*
 * Shows one app's actions in a Popup at the long-press point and applies each choice straight to
 * the view model, whose favourites and tags flows it collects so ticks and labels follow every
 * change. Toggling the favourite and Cancel close the menu through onDismiss, while tag ticks and
 * deletions leave it open. New tag swaps the Popup for an AlertDialog by flipping isTagDialogOpen,
 * and closing the dialog in any way brings the Popup back rather than dismissing the menu.
 */
package dev.msbs.cyclauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import dev.msbs.cyclauncher.LauncherViewModel
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.theme.AccentColor
import kotlin.math.roundToInt

/**
 * The long-press menu of [app], opened at [position] (root coordinates): favourite on or off, the
 * tags (tick to give or take, Delete icon to delete), a new tag, Cancel.
 */
@Composable
fun AppActionMenu(
    app: AppInfo,
    position: Offset,
    viewModel: LauncherViewModel,
    onCreateTag: (String, Color) -> Unit,
    onDismiss: () -> Unit,
) {
    // Collected here so the menu redraws as soon as a toggle updates the view model's flows.
    val favorites by viewModel.favorites.collectAsState()
    val tags by viewModel.tags.collectAsState()
    val accentColor by viewModel.accentColor.collectAsState()
    // Local to this menu, so every newly opened menu starts without the dialog.
    var isTagDialogOpen by remember { mutableStateOf(false) }

    // The menu steps aside while the dialog is open, so that a touch on the dialog isn't a touch
    // outside the menu, which would dismiss both
    if (!isTagDialogOpen) Popup(
        offset = IntOffset(position.x.roundToInt(), position.y.roundToInt()),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(shape = RoundedCornerShape(12.dp), tonalElevation = 6.dp, shadowElevation = 6.dp) {
            Column(modifier = Modifier.widthIn(min = 200.dp, max = 280.dp).padding(8.dp)) {
                Text(text = app.label, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(8.dp))
                // Only this action also closes the menu; the tag changes below keep it open so
                // several can be made in one go.
                TextButton(onClick = {
                    viewModel.toggleFavorite(app.componentKey)
                    onDismiss()
                }) {
                    Text(
                        text = if (app.componentKey in favorites) "Remove from favorites" else "Add to favorites",
                        color = accentColor.color,
                    )
                }
                // Tags appear in stored order, so a newly created or replaced tag is last.
                tags.forEach { tag ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The tick is read from the tag itself, not from local state, and the new
                        // checked value is ignored: each change toggles, and the collected tags
                        // redraw the box.
                        Checkbox(
                            checked = app.componentKey in tag.apps,
                            onCheckedChange = { viewModel.toggleTag(tag.name, app.componentKey) },
                        )
                        Box(modifier = Modifier.size(12.dp).background(tag.color, CircleShape))
                        Text(text = tag.name, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                        // Deletes the tag for every app at once, with no confirmation, and the row
                        // disappears on the next tags emission.
                        IconButton(
                            onClick = { viewModel.deleteTag(tag.name) },
                            content = ComposableSingletonsAppActionMenu.deleteTagIcon,
                        )
                    }
                }
                TextButton(onClick = { isTagDialogOpen = true }) { Text(text = "New tag", color = accentColor.color) }
                TextButton(onClick = onDismiss, content = ComposableSingletonsAppActionMenu.menuCancelButtonContent)
            }
        }
    }

    // name and color are remembered inside this branch, so they are forgotten when the dialog
    // closes and each opening starts with an empty name and SKY.
    if (isTagDialogOpen) {
        var name by remember { mutableStateOf("") }
        var color by remember { mutableStateOf(AccentColor.SKY.color) }
        // Cancel, dismissal and Create only close the dialog and never call onDismiss, so the menu
        // Popup returns afterwards.
        AlertDialog(
            onDismissRequest = { isTagDialogOpen = false },
            title = { Text(text = "New tag", color = accentColor.color) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = ComposableSingletonsAppActionMenu.tagNameLabel,
                        singleLine = true,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One swatch per accent colour; the ring marks the swatch whose colour
                        // equals the chosen one, compared by value.
                        AccentColor.entries.forEach { choice ->
                            Box(
                                modifier = Modifier
                                    .size(28.dp)
                                    .background(choice.color, CircleShape)
                                    .then(if (choice.color == color) Modifier.border(3.dp, Color.White, CircleShape) else Modifier)
                                    .clickable { color = choice.color },
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onCreateTag(name.trim(), color)
                        isTagDialogOpen = false
                    },
                    enabled = name.isNotBlank(),
                ) {
                    // Create is enabled only for a non-blank name, and onCreateTag gets it
                    // trimmed: "  Work " gives "Work", while "   " cannot be created; the grey
                    // text mirrors that state.
                    Text(text = "Create", color = if (name.isNotBlank()) accentColor.color else Color.Gray)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { isTagDialogOpen = false },
                    content = ComposableSingletonsAppActionMenu.dialogCancelButtonContent,
                )
            },
        )
    }
}
