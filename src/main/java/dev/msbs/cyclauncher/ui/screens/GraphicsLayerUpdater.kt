/*
 * Sets scale and alpha on an item's graphics layer each time the block runs, and moves the item by
 * the shared drag offset only when it is the one being dragged.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class GraphicsLayerUpdater(
    private val isDraggingThis: Boolean,
    private val scale: State<Float>,
    private val alpha: State<Float>,
    private val dragVerticalOffset: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(layer: GraphicsLayerScope) {
        layer.scaleX = this.scale.value
        layer.scaleY = this.scale.value
        layer.alpha = this.alpha.value
        if (!isDraggingThis) return

        layer.translationY = this.dragVerticalOffset.value
    }
}
