/*
 * Clears drag state when a drag is cancelled, so no item stays marked as dragged or shifted.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.runtime.MutableState

internal class DragCancelReset(
    private val draggingAppKey: MutableState<String?>,
    private val dragVerticalOffset: MutableState<Float>,
) : () -> Unit {

    override fun invoke() {
        this.draggingAppKey.value = null
        this.dragVerticalOffset.value = 0f
    }
}
