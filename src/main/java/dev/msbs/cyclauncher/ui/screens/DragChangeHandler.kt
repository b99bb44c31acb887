/*
 * Handles each movement of a drag-to-reorder gesture by adding the vertical delta to the visual
 * offset and to a separate swap accumulator. When the accumulator passes half an item height, it
 * asks the owner to move the item one slot. The accumulator is shared with DragStartReset. Index,
 * size and callback are read from State, so values that change mid-gesture are seen.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class DragChangeHandler(
    private val accumulatedDragForSwap: Ref.FloatRef,
    private val fallbackItemHeightPx: Float,
    private val haptic: HapticFeedback,
    private val dragVerticalOffset: MutableState<Float>,
    private val itemHeightPx: MutableState<Float>,
    private val currentIndex: State<Int>,
    private val currentSize: State<Int>,
    private val currentOnReorder: State<(Int, Int) -> Unit>,
) : (PointerInputChange, Offset) -> Unit {

    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consuming the change stops other pointer handlers from acting on the same movement.
        change.consume()
        this.dragVerticalOffset.value += offset.y
        this.accumulatedDragForSwap.element += offset.y

        // A stored height of 0 means not yet measured, so the fallback height sets the threshold
        // until ItemHeightMeasurer stores a value.
        val itemHeight =
            if (this.itemHeightPx.value > 0f) this.itemHeightPx.value else this.fallbackItemHeightPx
        // Swap with a neighbour once the drag passes half an item height
        val halfItem = itemHeight * 0.5f
        when {
            // With itemHeight 100 the threshold is 50: an accumulator of -60 reorders index 2 to
            // 3. The last index never moves this way, so there the accumulator keeps growing.
            this.accumulatedDragForSwap.element < -halfItem &&
                this.currentIndex.value < this.currentSize.value - 1 -> {
                this.currentOnReorder.value
                    .invoke(this.currentIndex.value, this.currentIndex.value + 1)
                this.accumulatedDragForSwap.element = 0f
                // Shifting the offset by one item height makes up for the changed slot, so an
                // offset of -60 becomes 40 and the item stays under the finger.
                this.dragVerticalOffset.value += itemHeight
                this.haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }

            this.accumulatedDragForSwap.element > halfItem && this.currentIndex.value > 0 -> {
                this.currentOnReorder.value
                    .invoke(this.currentIndex.value, this.currentIndex.value - 1)
                this.accumulatedDragForSwap.element = 0f
                this.dragVerticalOffset.value -= itemHeight
                this.haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
    }
}
