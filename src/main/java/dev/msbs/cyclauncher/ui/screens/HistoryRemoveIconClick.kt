package dev.msbs.cyclauncher.ui.screens

/**
 * Удаляет приложение из истории по нажатию на значок удаления.
 */
private class HistoryRemoveIconClick(
    private val onRemoveFromHistory: (String) -> Unit,
    private val appKey: String,
) : () -> Unit {
    /**
     * Forwards the key fixed at construction to onRemoveFromHistory.
     */
    override fun invoke() {
        onRemoveFromHistory(appKey)
    }
}
