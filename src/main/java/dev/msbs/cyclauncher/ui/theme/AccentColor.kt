/*
 * Lists the selectable accent colours, each with its full-opacity colour and a glow derived from
 * it at 0.35 alpha.
 */
package dev.msbs.cyclauncher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Accent colours the user can choose; [glowColor] is the soft halo behind the selected letter.
 */
enum class AccentColor(val color: Color) {
    SKY(Color(0xFF38BDF8)),
    MINT(Color(0xFF34D399)),
    AMBER(Color(0xFFFBBF24)),
    ROSE(Color(0xFFFB7185)),
    VIOLET(Color(0xFFA78BFA));

    val glowColor: Color get() = color.copy(alpha = 0.35f)
}
