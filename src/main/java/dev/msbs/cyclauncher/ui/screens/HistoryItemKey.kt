package dev.msbs.cyclauncher.ui.screens

/**
 * Тип содержимого элемента истории по умолчанию: не задан.
 */
object HistoryItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every argument, including null.
     */
    override fun invoke(it: Any?): Nothing? = null
}

/**
 * Maps a lazy-list index to the key of items[idx]; an out-of-range index throws.
 */
internal class HistoryItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(idx: Int) = key(items[idx])
}
