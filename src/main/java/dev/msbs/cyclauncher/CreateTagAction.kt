package dev.msbs.cyclauncher

import androidx.compose.ui.graphics.Color
import dev.msbs.cyclauncher.model.Tag

/**
 * Creates a new tag with the given [name] and [color] through the activity's ViewModel.
 */
class CreateTagAction(private val activity: MainActivity) : (String, Color) -> Unit {
    override fun invoke(name: String, color: Color) {
        // Only name and color are given; any other Tag fields take their defaults.
        activity.viewModel.createTag(Tag(name = name, color = color))
    }
}
