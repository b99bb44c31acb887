/*
 * Builds an item's key by passing its index and the list element at that index to the key
 * function.
 */
package dev.msbs.cyclauncher.ui.screens

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return this.key(index, this.items[index])
    }
}
