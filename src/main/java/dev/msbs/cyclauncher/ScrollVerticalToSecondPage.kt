/*
 * Animates the vertical pager to page index 1 using the fast tween, and suspends until the
 * animation ends.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

suspend fun scrollVerticalToSecondPage(
    verticalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>
) {
    verticalPagerState.animateScrollToPage(1, animationSpec = fastAnimSpec)
}
