/*
 * Animates the horizontal pager to page index 1, the second page, using the fast tween spec.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

suspend fun scrollHorizontalToSecondPage(
    horizontalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>
) {
    horizontalPagerState.animateScrollToPage(1, animationSpec = fastAnimSpec)
}
