package dev.msbs.cyclauncher

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides the ViewModel store from the host activity.
 */
class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Read on every call rather than captured when this producer is built.
        return activity.viewModelStore
    }
}
