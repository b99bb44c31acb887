package dev.msbs.cyclauncher.ui.screens

/**
 * File-private, so only code in this file can name these formats.
 */
private enum class ExportFormat { JSON, TXT }
