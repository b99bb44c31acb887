/*
 * Turns each emission of a Unit reset flow into a coroutine that scrolls the horizontal pager and
 * then the vertical pager back to page zero.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ResetRequestCollector(
    private val scope: CoroutineScope,
    private val horizontalPagerState: PagerState,
    private val fastAnimSpec: TweenSpec<Float>,
    private val verticalPagerState: PagerState,
): FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Launching in scope lets emit return at once, so the flow is not held up by the
        // animation; requests that overlap can run their scrolls at the same time.
        scope.launch {
            scrollPagesToFirst(
                horizontalPagerState = horizontalPagerState,
                fastAnimSpec = fastAnimSpec,
                verticalPagerState = verticalPagerState
            )
        }
    }
}
