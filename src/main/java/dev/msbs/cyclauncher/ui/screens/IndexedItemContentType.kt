/*
 * Returns null as the content type for any index within the list.
 */
package dev.msbs.cyclauncher.ui.screens

class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
