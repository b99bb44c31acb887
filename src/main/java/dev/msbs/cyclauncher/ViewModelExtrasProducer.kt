package dev.msbs.cyclauncher

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Provides ViewModel creation extras, falling back to the activity's default creation extras
 * when [extrasProducer] is null or returns null.
 */
class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The producer runs once per call. Any non-null extras, even empty ones, are used instead
        // of the activity defaults.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
