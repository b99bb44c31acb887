/*
 * Click handler that passes its app key to onAppClick, doing nothing while history edit mode is
 * on.
 */
package dev.msbs.cyclauncher.ui.screens

internal class HistoryAppClick(
    private val isHistoryEditMode: Boolean,
    private val onAppClick: (String) -> Unit,
    private val appKey: String,
) : () -> Unit {
    override fun invoke() {
        if (!isHistoryEditMode) {
            onAppClick(appKey)
        }
    }
}
