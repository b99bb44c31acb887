/*
 * Starts a drag by zeroing the swap accumulator and visual offset, marking this app's key as the
 * one being dragged, and giving long-press haptic feedback.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlin.jvm.internal.Ref

internal class DragStartReset(
    private val accumulatedDragForSwap: Ref.FloatRef,
    private val appKey: String,
    private val haptic: HapticFeedback,
    private val dragVerticalOffset: MutableState<Float>,
    private val draggingAppKey: MutableState<String?>,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // End and cancel leave the accumulator as it was, so without this a leftover partial drag
        // could trigger a swap on the first movement.
        this.accumulatedDragForSwap.element = 0f
        this.dragVerticalOffset.value = 0f
        this.draggingAppKey.value = this.appKey
        this.haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
