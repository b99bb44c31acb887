/*
 * Listens for long presses on the element and, for each one, launches PageTapScroll with the
 * horizontal pager state and fast tween spec in the outer scope, so the scroll runs apart from
 * gesture detection.
 */
package dev.msbs.cyclauncher

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a long press by launching a scroll of the horizontal pager that uses [fastAnimSpec].
 */
class TapToScrollHandler(
    private val scope: CoroutineScope,
    private val horizontalPagerState: PagerState,
    private val fastAnimSpec: TweenSpec<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only onLongPress is given, so plain taps and double taps do nothing here.
        detectTapGestures(
            onLongPress = { _ -> scope.launch(block = PageTapScroll(horizontalPagerState, fastAnimSpec)) }
        )
    }
}
