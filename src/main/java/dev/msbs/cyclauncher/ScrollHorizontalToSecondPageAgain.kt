/*
 * Animates the horizontal pager to index 1 with the fast tween; its body matches
 * scrollHorizontalToSecondPage.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

suspend fun scrollHorizontalToSecondPageAgain(
    horizontalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>
) {
    horizontalPagerState.animateScrollToPage(1, animationSpec = fastAnimSpec)
}
