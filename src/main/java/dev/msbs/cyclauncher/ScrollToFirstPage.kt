package dev.msbs.cyclauncher

import androidx.compose.foundation.pager.PagerState

// Scrolls the horizontal pager back to its first page with the default animation.
suspend fun scrollToFirstPage(horizontalPagerState: PagerState) {
    // Suspends until the animation finishes or the caller's coroutine is cancelled.
    horizontalPagerState.animateScrollToPage(0)
}
