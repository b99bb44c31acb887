/*
 * Forwards a long press, with its offset, to the callback together with the app, but ignores it
 * while reorder mode is on.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.ui.geometry.Offset
import dev.msbs.cyclauncher.model.AppInfo

internal class AppLongClickHandler(
    private val isReorderMode: Boolean,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val app: AppInfo,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        if (this.isReorderMode) return
        this.onAppLongClick(this.app, offset)
    }
}
