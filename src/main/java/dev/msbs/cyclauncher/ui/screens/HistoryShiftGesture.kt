package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange

/**
 * Swipe UP on the history area shifts the cycle/button row upward.
 *
 * Only fires when the history list was scrolled to its top at the first touch and
 * the finger has not moved down by more than a pixel during the gesture; once the
 * accumulated upward movement passes 15px, `isHistoryShiftedUp` is set and the
 * change is consumed.
 *
 * State is only ever set true here, never false.
 */
suspend fun AwaitPointerEventScope.trackHistoryShift(
    listState: LazyListState,
    isHistoryShiftedUp: MutableState<Boolean>,
) {
    // The Initial pass sees each event before the list's own scroll handling can consume it.
    awaitFirstDown(pass = PointerEventPass.Initial)
    // Captured once at first touch, so scrolling during the gesture does not change it.
    val wasAtTop = !listState.canScrollBackward
    var totalY = 0f
    var sawDown = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull() ?: break
        if (change.pressed) {
            val dy = change.positionChange().y
            // One downward step over 1px rules out the shift for the rest of the gesture.
            if (dy > 1f) sawDown = true
            totalY += dy
            // Screen y grows downward, so upward moves are negative: three moves of -6px total
            // -18, past -15.
            if (wasAtTop && !sawDown && totalY < -15f) {
                // Swipe UP → shift up
                isHistoryShiftedUp.value = true
                change.consume()
                break
            }
        }
        if (event.changes.isEmpty() || event.changes.none { it.pressed }) break
    }
}
