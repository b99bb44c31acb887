/*
 * Holds prebuilt composable content for the auto-tags screen's buttons, each kept as a value on a
 * single object so the same lambda instance is reused on every recomposition. Most row lambdas
 * draw an outlined icon, an 8 dp spacer and a bold black label. The RowScope receiver means they
 * can only be invoked inside a row-based slot, such as a Material button's content.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAutoTagsScreen {
    val exportAppListButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Icon(Icons.Outlined.Upload, null, tint = Color.Black)
      Spacer(Modifier.width(8.dp))
      Text("Export App List", color = Color.Black, fontWeight = FontWeight.Bold)
    }
    /**
     * Uses the same upload icon as the app-list export, and only the label differs.
     */
    val exportTagsBackupButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Icon(Icons.Outlined.Upload, null, tint = Color.Black)
      Spacer(Modifier.width(8.dp))
      Text("Export Tags Backup", color = Color.Black, fontWeight = FontWeight.Bold)
    }
    /**
     * Uses the Download icon, unlike the two export lambdas, which use Upload.
     */
    val uploadTaggedResultButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Icon(Icons.Outlined.Download, null, tint = Color.Black)
      Spacer(Modifier.width(8.dp))
      Text("Upload Tagged Result", color = Color.Black, fontWeight = FontWeight.Bold)
    }
    /**
     * Has no receiver and draws nothing, so it can fill a composable slot that requires a non-null
     * value.
     */
    val emptyContent: @Composable () -> Unit = @Composable {
    }
    /**
     * Plain gray, non-bold text with no icon, which sets it apart from the black bold action
     * labels.
     */
    val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Text("Cancel", color = Color.Gray)
    }
    val jsonButtonContent: @Composable RowScope.() -> Unit = @Composable {
      Text("JSON", color = Color.Black, fontWeight = FontWeight.Bold)
    }
}
