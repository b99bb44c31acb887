package dev.msbs.cyclauncher.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Announces the currently-selected letter: invokes the caller's letter callback
 * and triggers a long-press haptic.
 */
internal fun announceSelectedLetter(
    alphabet: List<Char>,
    haptic: HapticFeedback,
    currentOnLetterSelected: State<(Char) -> Unit>,
    activeIndex: State<Int>,
) {
    // Both State values are read at call time, so the latest callback runs; activeIndex must lie
    // within alphabet.
    currentOnLetterSelected.value(alphabet[activeIndex.value])
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
}
