/*
 * Passes its app key to the favourite-toggle callback when invoked.
 */
package dev.msbs.cyclauncher.ui.screens

internal class ToggleFavoriteHandler(
    private val onToggleFavorite: (String) -> Unit,
    private val appKey: String,
) : () -> Unit {

    override fun invoke() {
        this.onToggleFavorite(this.appKey)
    }
}
