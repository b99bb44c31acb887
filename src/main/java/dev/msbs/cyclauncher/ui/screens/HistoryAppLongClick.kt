/*
 * Long-click handler that forwards the app and press position to onAppLongClick, except while
 * history edit mode is on.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.ui.geometry.Offset
import dev.msbs.cyclauncher.model.AppInfo
internal class HistoryAppLongClick(
    private val isHistoryEditMode: Boolean,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val app: AppInfo,
) : (Offset) -> Unit {
    override fun invoke(pos: Offset) {
        if (!isHistoryEditMode) {
            onAppLongClick(app, pos)
        }
    }
}
