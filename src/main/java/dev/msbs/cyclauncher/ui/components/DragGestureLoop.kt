/*
 * Runs an endless loop that turns each vertical drag into a fractional item position held in the
 * shared scrollOffset animatable. A new touch stops any running animation, and each drag event
 * adds a step weighted by smoothed speed and snaps to it. On release the value springs to the
 * nearest whole item.
 */
package dev.msbs.cyclauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Vertical drag loop that scales the drag distance by the smoothed drag speed,
 * so faster drags move across more items. On release the offset springs to the
 * nearest whole item.
 */
internal suspend fun PointerInputScope.dragGestureLoop(
    scrollOffset: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    slowThresholdPxPerMs: Float,
    fastThresholdPxPerMs: Float,
    minThreshold: Float,
) {
    while (true) {
        awaitPointerEventScope {
            val down = awaitFirstDown()
            scope.launch { scrollOffset.stop() }
            // Accumulated locally because each snapTo runs in a launched coroutine and may not
            // have applied yet.
            var offset = scrollOffset.value
            var smoothedSpeed = 0f
            var lastEventTime = down.uptimeMillis

            verticalDrag(down.id) { change ->
                val dragAmount = change.positionChange().y
                change.consume()
                val eventTime = change.uptimeMillis
                // Clamped to 1 ms so events sharing a timestamp don't divide by zero.
                val dt = (eventTime - lastEventTime).coerceAtLeast(1L)
                lastEventTime = eventTime
                val instantSpeed = abs(dragAmount) / dt
                // Exponential average that gives the newest event 30% weight, damping jitter
                // between events.
                smoothedSpeed = smoothedSpeed * 0.7f + instantSpeed * 0.3f
                val slowSpeed = 1f / 6f
                val maxSpeedItems = 1f
                val speed = if (smoothedSpeed <= slowThresholdPxPerMs) {
                    slowSpeed
                } else if (smoothedSpeed >= fastThresholdPxPerMs) {
                    maxSpeedItems
                } else {
                    // E.g. thresholds 0.1 and 1.0 px/ms with a smoothed speed of 0.55 give t = 0.5
                    // and speed ≈ 0.58.
                    val t = (smoothedSpeed - slowThresholdPxPerMs) / (fastThresholdPxPerMs - slowThresholdPxPerMs)
                    slowSpeed + t * (maxSpeedItems - slowSpeed)
                }
                // With minThreshold 50, a 60 px move at full speed shifts exactly one item.
                val deltaItems = dragAmount / (minThreshold * 1.2f) * speed
                // Subtracted, so dragging downward lowers the offset.
                offset -= deltaItems
                scope.launch { scrollOffset.snapTo(offset) }
            }

            scope.launch {
                scrollOffset.animateTo(
                    scrollOffset.value.roundToInt().toFloat(),
                    spring(dampingRatio = 0.75f, stiffness = 200f),
                )
            }
        }
    }
}
