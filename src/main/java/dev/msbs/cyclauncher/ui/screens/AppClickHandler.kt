/*
 * Handles a tap on an app entry: while reorder mode is on, the tap only turns reorder mode off and
 * does not launch the app.
 */
package dev.msbs.cyclauncher.ui.screens

internal class AppClickHandler(
    private val isReorderMode: Boolean,
    private val setReorderMode: (Boolean) -> Unit,
    private val onAppClick: (String) -> Unit,
    private val appKey: String,
) : () -> Unit {

    override fun invoke() {
        if (this.isReorderMode) {
            this.setReorderMode(false)
            return
        }
        this.onAppClick(this.appKey)
    }
}
