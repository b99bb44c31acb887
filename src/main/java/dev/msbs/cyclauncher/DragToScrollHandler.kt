package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the vertical pager back to its first page, at most once per drag, when a horizontal
 * drag step exceeds 30 px in the direction given by the current hand side.
 */
class DragToScrollHandler(
    private val scope: CoroutineScope,
    private val handSide: State<HandSide>,
    private val verticalPagerState: PagerState,
    private val fastAnimSpec: TweenSpec<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Shared across drags; it is reset on each drag start, so the pager scrolls at most once
        // per drag.
        var fired = false
        detectHorizontalDragGestures(
            onDragStart = { fired = false },
            onHorizontalDrag = { _, dragAmount ->
                if (!fired) {
                    // dragAmount is one step's delta, not the running total. With LEFT, a -31 step
                    // fires but a slow drag of -29 steps never does.
                    val isWrongDirection = if (handSide.value == HandSide.LEFT) {
                        dragAmount < -30f
                    } else {
                        dragAmount > 30f
                    }
                    if (isWrongDirection) {
                        fired = true
                        // The drag callback cannot suspend, so the scroll is launched in the outer
                        // scope.
                        scope.launch { verticalPagerState.animateScrollToPage(0, animationSpec = fastAnimSpec) }
                    }
                }
            }
        )
    }
}
