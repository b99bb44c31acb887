/*
 * Brings both pagers back to page zero, horizontal first and then vertical.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagesToFirst(
    horizontalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>,
    verticalPagerState: PagerState
) {
    // The two checks are independent, so one call resets both pagers; the vertical scroll starts
    // only after the horizontal animation has finished.
    if (horizontalPagerState.currentPage != 0) {
        horizontalPagerState.animateScrollToPage(0, animationSpec = fastAnimSpec)
    }
    if (verticalPagerState.currentPage != 0) {
        verticalPagerState.animateScrollToPage(0, animationSpec = fastAnimSpec)
    }
}
