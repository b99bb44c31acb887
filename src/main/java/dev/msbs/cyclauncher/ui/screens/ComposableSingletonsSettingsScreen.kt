package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsSettingsScreen {
    /**
     * This Cancel label reads no outside state, so one instance is shared wherever it is used.
     */
    val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
}
