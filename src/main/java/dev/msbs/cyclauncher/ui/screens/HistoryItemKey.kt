package dev.msbs.cyclauncher.ui.screens

/**
 * Тип содержимого элемента истории по умолчанию: не задан.
 */
object HistoryItemKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every argument, including null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
