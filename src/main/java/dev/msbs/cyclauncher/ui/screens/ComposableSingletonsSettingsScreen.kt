package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * This Cancel label reads no outside state, so one instance is shared wherever it is used. It
     * is written plainly: a composableLambdaInstance cast to a RowScope composable type fails at
     * run time.
     */
    val `lambda$124757527`: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
}
