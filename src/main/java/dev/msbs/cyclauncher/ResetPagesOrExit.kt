package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

suspend fun resetPagesOrExit(
    activity: MainActivity,
    horizontalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>,
    verticalPagerState: PagerState
) {
    // One step per call: the horizontal pager resets first, then the vertical one, and the
    // activity may close only once both are on page 0.
    if (horizontalPagerState.currentPage != 0) {
        horizontalPagerState.animateScrollToPage(0, animationSpec = fastAnimSpec)
    } else if (verticalPagerState.currentPage != 0) {
        verticalPagerState.animateScrollToPage(0, animationSpec = fastAnimSpec)
    } else if (!activity.viewModel.isDefaultLauncher) {
        // Already on the first pages: leave only when not acting as the home screen
        activity.finish()
    }
}
