/*
 * Offers two text colours, each able to produce a contrasting outline shadow for text over any
 * background.
 */
package dev.msbs.cyclauncher.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow

enum class PrimaryTextColor(val color: Color) {
    WHITE(Color.White),
    BLACK(Color.Black);

    /**
     * The outline that keeps text readable on any wallpaper: a tight shadow in the opposite colour,
     * as AlphabetLetterItem draws it; null when shadows are off.
     */
    fun getShadow(showShadows: Boolean): Shadow? =
        if (showShadows) {
            // Offset.Zero centres the shadow under the glyphs, so the 2.5 blur spreads evenly on
            // every side like an outline. WHITE text gets black at 0.9 alpha, and BLACK text gets
            // white.
            Shadow(
                color = (if (this == WHITE) Color.Black else Color.White).copy(alpha = 0.9f),
                offset = Offset.Zero,
                blurRadius = 2.5f,
            )
        } else {
            null
        }
}
