/*
 * Runs drag-to-reorder for one app entry by passing four callback objects to detectDragGestures.
 * Start marks this app as dragged, each movement updates the shared offset and may swap items, and
 * end or cancel clear the dragged key and offset. The MutableState values are shared with the
 * composition, so GraphicsLayerUpdater picks up offset changes as they happen.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class DragGestureHandler(
    private val appKey: String,
    private val haptic: HapticFeedback,
    private val dragVerticalOffset: MutableState<Float>,
    private val draggingAppKey: MutableState<String?>,
    private val fallbackItemHeightPx: Float,
    private val itemHeightPx: MutableState<Float>,
    private val currentIndex: State<Int>,
    private val currentSize: State<Int>,
    private val currentOnReorder: State<(Int, Int) -> Unit>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A plain Ref rather than Compose state, so writes do not cause recomposition. One is
        // created each time the block runs and is shared only by the start and drag callbacks.
        val accumulatedDragForSwap = Ref.FloatRef()
        // detectDragGestures keeps handling one drag after another until the pointer input
        // coroutine is cancelled.
        detectDragGestures(
            onDragStart = DragStartReset(
                accumulatedDragForSwap = accumulatedDragForSwap,
                appKey = this@DragGestureHandler.appKey,
                haptic = this@DragGestureHandler.haptic,
                dragVerticalOffset = this@DragGestureHandler.dragVerticalOffset,
                draggingAppKey = this@DragGestureHandler.draggingAppKey,
            ),
            onDragEnd = DragEndReset(
                draggingAppKey = this@DragGestureHandler.draggingAppKey,
                dragVerticalOffset = this@DragGestureHandler.dragVerticalOffset,
            ),
            onDragCancel = DragCancelReset(
                draggingAppKey = this@DragGestureHandler.draggingAppKey,
                dragVerticalOffset = this@DragGestureHandler.dragVerticalOffset,
            ),
            onDrag = DragChangeHandler(
                accumulatedDragForSwap = accumulatedDragForSwap,
                fallbackItemHeightPx = this@DragGestureHandler.fallbackItemHeightPx,
                haptic = this@DragGestureHandler.haptic,
                dragVerticalOffset = this@DragGestureHandler.dragVerticalOffset,
                itemHeightPx = this@DragGestureHandler.itemHeightPx,
                currentIndex = this@DragGestureHandler.currentIndex,
                currentSize = this@DragGestureHandler.currentSize,
                currentOnReorder = this@DragGestureHandler.currentOnReorder,
            ),
        )
    }
}
