/*
 * Being a suspend function type, an instance can be passed straight to launch; each run hands the
 * stored pager state and tween to scrollHorizontalToSecondPageAgain.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body TapToScrollHandler launches on a long press: scrolls to the second page.
 */
class PageTapScroll(
    private val horizontalPagerState: PagerState,
    private val fastAnimSpec: TweenSpec<Float>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scrollHorizontalToSecondPageAgain(horizontalPagerState, fastAnimSpec)
    }
}
