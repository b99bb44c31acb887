package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * This Cancel label reads no outside state, so tracked is false and one instance is shared
     * wherever it is used.
     */
    val `lambda$124757527`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 124757527,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
    ) as @Composable RowScope.() -> Unit
}
