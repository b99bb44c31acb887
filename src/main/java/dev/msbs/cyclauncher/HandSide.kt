package dev.msbs.cyclauncher

/**
 * The hand the launcher is laid out for; controls sit toward that side.
 */
enum class HandSide { LEFT, RIGHT }
