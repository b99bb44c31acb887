package dev.msbs.cyclauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Static composable lambdas shared by the app action menu, keyed by their group id.
internal object `ComposableSingletons$AppActionMenuKt` {
    /**
     * The number in the name is the lambda's group key. The block reads no outside state, so one
     * instance is built once and reused. A RowScope lambda is written plainly: a
     * composableLambdaInstance cast to a one-argument composable type fails at run time.
     */
    val `lambda$1989439635`: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
    /**
     * The underscore in the name stands for the minus sign of key -250586639.
     */
    val `lambda$_250586639`: @Composable () -> Unit = composableLambdaInstance(
        key = -250586639,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = "Delete",
                tint = Color(0xFFEF4444),
            )
        }
    ) as @Composable () -> Unit
    val `lambda$814921724`: @Composable () -> Unit = composableLambdaInstance(
        key = 814921724,
        tracked = false,
        block = @Composable {
            Text(
                text = "Tag Name",
            )
        }
    ) as @Composable () -> Unit
    /**
     * This is the same Cancel text as lambda$1989439635, but a separate instance with its own key.
     */
    val `lambda$2008147323`: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "Cancel",
                color = Color.Gray,
            )
        }
}
