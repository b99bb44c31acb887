/*
 * Collects the view model's reset requests until that flow ends, giving each one to a
 * ResetRequestCollector built from the two pager states and the fast animation spec.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

suspend fun observeResetRequests(
    activity: MainActivity,
    scope: CoroutineScope,
    horizontalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>,
    verticalPagerState: PagerState
) {
    // The collector launches each scroll in scope, so collection keeps running during animations.
    activity.viewModel.resetRequest.collect(
        ResetRequestCollector(
            scope = scope,
            horizontalPagerState = horizontalPagerState,
            fastAnimSpec = fastAnimSpec,
            verticalPagerState = verticalPagerState
        )
    )
}
