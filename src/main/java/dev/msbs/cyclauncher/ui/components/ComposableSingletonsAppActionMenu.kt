package dev.msbs.cyclauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Static composable lambdas shared by the app action menu.
internal object ComposableSingletonsAppActionMenu {
    /**
     * The block reads no outside state, so one instance is built once and reused.
     */
    val menuCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
    val deleteTagIcon: @Composable () -> Unit = @Composable {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = "Delete",
                tint = Color(0xFFEF4444),
            )
        }
    val tagNameLabel: @Composable () -> Unit = @Composable {
            Text(
                text = "Tag Name",
            )
        }
    /**
     * This is the same Cancel text as menuCancelButtonContent, but a separate instance.
     */
    val dialogCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
}
