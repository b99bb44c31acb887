/*
 * Triggers long-press haptic feedback through the given HapticFeedback; the body makes no
 * suspending call.
 */
package dev.msbs.cyclauncher

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

suspend fun performLongPressHaptic(haptic: HapticFeedback) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
}
