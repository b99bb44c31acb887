package dev.msbs.cyclauncher.model

import androidx.compose.ui.graphics.Color

/**
 * A user tag; [apps] holds the componentKeys of the apps that carry it.
 */
data class Tag(
    val name: String,
    val color: Color,
    val apps: Set<String> = emptySet(),
)
