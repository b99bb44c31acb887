/*
 * Maps a lazy-list index to the content type of its item.
 */
package dev.msbs.cyclauncher.ui.screens

internal class HistoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int) = contentType(items[idx])
}
