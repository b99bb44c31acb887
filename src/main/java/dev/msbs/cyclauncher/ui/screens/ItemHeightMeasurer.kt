/*
 * Stores an item's measured pixel height in shared state, which DragChangeHandler uses to work out
 * its swap threshold.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class ItemHeightMeasurer(
    private val itemHeightPx: MutableState<Float>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coords: LayoutCoordinates) {
        // Only the first positive measurement is stored
        if (this.itemHeightPx.value == 0f && coords.size.height > 0) {
            this.itemHeightPx.value = coords.size.height.toFloat()
        }
    }
}
