/*
 * Holds shared icon composables that each draw a red remove-circle icon at 0.8 alpha and differ
 * only in their content description.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsMainMenuScreen {
    val removeFromHistoryIcon1: @Composable () -> Unit = @Composable {
      Icon(Icons.Default.RemoveCircle, "Remove from History", tint = Color.Red.copy(alpha = 0.8f))
    }
    /**
     * Draws exactly the same icon as removeFromHistoryIcon1.
     */
    val removeFromHistoryIcon2: @Composable () -> Unit = @Composable {
      Icon(Icons.Default.RemoveCircle, "Remove from History", tint = Color.Red.copy(alpha = 0.8f))
    }
    /**
     * The shorter "Remove" description is the only difference from the history variants.
     */
    val removeIcon: @Composable () -> Unit = @Composable {
      Icon(Icons.Default.RemoveCircle, "Remove", tint = Color.Red.copy(alpha = 0.8f))
    }
}
